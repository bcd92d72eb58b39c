/*
 * Loads a signed license file, verifies its OpenPGP signature against a built-in public key, and
 * checks the license terms (expiry, user count, domain) against this server. The license comes
 * from a configured file path or, failing that, a classpath resource. loadLicense feeds the file
 * through loadPGPSignature and parses the verified payload as JSON into a LicenseModel, which
 * checkLicense turns into a set of problems. Client-facing results are memoized for a fixed
 * interval, while getLicenseInfo re-reads the file on every call. After construction, the license
 * URL is registered with the file watch service.
 */
package de.braretix.onx.license.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.shared.server.util.ClasspathURLStreamHandler;
import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.license.business.LicenseDto;
import de.braretix.onx.license.business.LicenseInvalidException;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.license.shared.model.LicenseProblem;
import de.braretix.onx.license.shared.server.model.LicenseModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.util.server.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LicenseServiceImpl implements LicenseService {

  private static final Logger LOG = LoggerFactory.getLogger(LicenseServiceImpl.class);

  /**
   * Expiry values must look like four-digit year, month, day joined by hyphens; anything else
   * makes parseDateTime throw IllegalArgumentException, which loadLicense converts.
   */
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

  /**
   * Base64 text that loadLicense decodes into a public key ring; the key ID named in the license's
   * signature must be present in it or verification fails.
   */
  private static final String PUB_KEY = "mQENBFKKDnsBCACh5LpVhN5xay+da/l5Cr3h1jxNlNxzMjljOrBq43Du3LVP3B+rkzsmfqBmAOTVNGqJCiiW58bZQrZWzTE9w4BoTZA+xWJLXfAIe2ktXSjJCGQy0M4jpNQbfk5lTPrzWAW3V/WQEf40t8y7qpKeZ5u7AnuYHPVlUMAAMMpQQyAem7/C0BRv7W9+bG6npDHHPg9Mt6tGIY3VEC9HCxkN0fnNF5WN8UgHH2sz4DYiQhrba96QA3aOO6t4QLBpXAexTAoql1Nua2bHMLRhzZhWlFSj4o0kHQZkKrhVoPNiM1hmJb3hBxgdyjuCZbGJULdt2ZV0mxbW3jClA+MQ4PG7abHdABEBAAG0MUxpY2Vuc2UgSnVzdFNvZnR3YXJlIDxsaWNlbnNlQGp1c3Rzb2Z0d2FyZWFnLmNvbT6JATgEEwECACIFAlKKDnsCGwMGCwkIBwMCBhUIAgkKCwQWAgMBAh4BAheAAAoJEKVAuQ078Fvh5FMIAIDZyCeNo37FyJ7WTH7+ZYWKyw6N52CLo5r7tLO8MYyu0gsZVUCYAKf4itrGZuAKVsj8Yb9CbK3xYuslbGbc3hq8e1cUGo5wBiKB8KZuaIqEY7YSb8nbIuDmO2ugL21YqyqlINgTHZLfNot09vDTgtSLvuyU3tOB2CrD7x04xGlYqQhwWkcedx4qrtoijmiuuft00UWukA4L868Bwngc6grMGmm0RjCeElLrQELqxH1uwOupjMcKLC8bQLbe878aGBFh6Sz06/62EdVz+ySaFMR7TmoFePYYaNyHFXedjd7aRqUfihN6IUpCw9qEyCODkUkQpFd/TuhmdRNwXsRCrB25AQ0EUooOewEIANRDO30Cqcl2LzqJwgB/kqvp72tky5t4gYjZ0iciojJuY1hup5gOH83WcYUcx0Ca5dFMpOb2V4slJprPgA+tdcxqUtWc/5KSYrkDS2QEKeMjkNWjE7MNFFZMKtTGawA2sRUKY8vjxgt7qBVo4aegsH6NOAMMU9Y5pQNavsDU3lmDmLKohOoceaL+RHt+Dp5uqf/pWqAPbE6/SclzQdPqT1nnGypP2v9by8mUEI/P6HaGfxH0z/BDUQ0Va+/3SLL58ca/Ofr6H+4i1MKksvv0qhm5K2Q3UkkXrl/aaa9UUPpIXLpgYBTG09cZc9fIEn9+iZgvI123stZcRQI2CV4g+80AEQEAAYkBHwQYAQIACQUCUooOewIbDAAKCRClQLkNO/Bb4bCoB/0f4XVfjrRqHkuLZBlNS7qgNo2P1tQZ1tuvJjf4861o5J7Kh/oXdgXz9S91Jml7risxSYnERtB1/17mRHopNFy6L/zLHUwSSQ+/DLkdvmmeDc7KErGA+ZmrwD3lEWJwDeOpjjBQVU/g9kMjoEBAeYb4gStpjEcx8jpn25TTq1qxJ57JS+zYxL2GS8vtAg8UWqGpIL/i1i6IxRL1PyTvQoCe2ocpNsXceTMTDNAf8F3fRA4CkZf13KjE62qn32VT07XabZNX5V1uTsY8HOhP8JkIWqhPbLe2sEL1BcSEqlOkFr1N85SLBzEr7IxQLBhAXglbfVkVM6ZQaFdO/flFCBSr";

  /**
   * The leading slash makes Class.getResource resolve from the classpath root rather than this
   * class's package.
   */
  private static final String LICENSE_FILE_NAME = "/juco.license";

  /**
   * Expects a compressed packet holding, in order, a one-pass signature list, the literal payload
   * and the signature list; returns the payload only if the first signature verifies. Closes the
   * caller's license stream but leaves keyIn open.
   */
  @Nonnull
  private byte[] loadPGPSignature(@Nonnull final InputStream in, @Nonnull final InputStream keyIn) throws LicenseInvalidException {
    InputStream decoded = null;
    InputStream literalIn = null;
    try {
      decoded = PGPUtil.getDecoderStream(in);
      final JcaKeyFingerprintCalculator fingerPrintCalculator = new JcaKeyFingerprintCalculator();
      final PGPObjectFactory pgpObjectFactory_ = new PGPObjectFactory(decoded, fingerPrintCalculator);
      // The outer packet is cast to compressed data; a packet of another type raises
      // ClassCastException, which the catch below does not convert.
      final PGPObjectFactory pgpFact = new PGPObjectFactory(((PGPCompressedData)pgpObjectFactory_.nextObject()).getDataStream(), fingerPrintCalculator);

      final PGPOnePassSignatureList signatureList = (PGPOnePassSignatureList)pgpFact.nextObject();

      // Only the first one-pass signature is checked; any further ones are not read.
      final PGPOnePassSignature ops = signatureList.get(0);

      final PGPLiteralData literalData = (PGPLiteralData)pgpFact.nextObject();

      literalIn = literalData.getInputStream();

      final PGPPublicKeyRingCollection pgpRing = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyIn), fingerPrintCalculator);
      // Looks up the verifying key by the key ID that the one-pass signature header announces.
      final PGPPublicKey key = pgpRing.getPublicKey(ops.getKeyID());

      try {
        // "BC" resolves only because the constructor registered the Bouncy Castle provider.
        ops.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), key);
      } catch (final NullPointerException e) {
        // the key is null when the signing key is not in the key ring
        throw new LicenseInvalidException(e);
      }

      // The payload is read fully into memory, so the verifier hashes exactly the bytes that are
      // returned.
      final byte[] result = IOUtils.toByteArray(literalIn);

      ops.update(result);

      // The signature packet trails the literal data and can only be read after the payload stream
      // has been consumed.
      final PGPSignatureList signature = (PGPSignatureList)pgpFact.nextObject();

      if (!ops.verify(signature.get(0))) {
        throw new LicenseInvalidException("The license does not have a valid signature");
      }

      return result;
    } catch (IOException | PGPException e) {
      throw new LicenseInvalidException(e);
    } finally {
      IOUtils.closeQuietly(literalIn);
      IOUtils.closeQuietly(decoded);
      IOUtils.closeQuietly(in);
    }
  }

  /**
   * Seconds that loadLicenseClientModel reuses one result; a changed license file shows there
   * after at most this delay.
   */
  private static final int CACHE_DURATION_S = 60;

  /**
   * Null means no path was configured, so getLicenseFileURL falls back to the classpath resource.
   */
  @Nullable
  private final URL _licensePath;

  private final String _domain;

  private final FileWatchService _fileWatchService;

  private final PersonService _personService;

  private final Clock _clock;

  @Autowired
  public LicenseServiceImpl(@Nonnull @Value("${domain}") final String domain, @Nullable @Value("${license.path}") final String licensePath,
      @Nonnull final PersonService personService, @Nonnull final FileWatchService fileWatchService, @Nonnull final Clock clock)
      throws MalformedURLException {
    // A null or blank property yields a null URL; otherwise the path goes through
    // Filenames.replaceTildeByUserHome and becomes a file URL.
    this(domain, StringUtils.isNotBlank(licensePath)
      ? new File(Filenames.replaceTildeByUserHome(licensePath)).toURI().toURL() : null, personService, fileWatchService, clock);
  }

  @VisibleForTesting
  LicenseServiceImpl(@Nonnull final String domain, @Nullable final URL licensePath, @Nonnull final PersonService personService,
      @Nonnull final FileWatchService fileWatchService, @Nonnull final Clock clock) {
    super();
    _licensePath = licensePath;
    _domain = domain;
    _personService = personService;
    _fileWatchService = fileWatchService;
    _clock = clock;
    // Security.addProvider returns -1 without adding when the provider is already installed, so
    // building several instances does not stack providers.
    Security.addProvider(new BouncyCastleProvider());
  }

  @Override
  public URL getLicenseFileURL() {
    // A configured path takes precedence; the result is null only if no path is set and the
    // classpath resource is missing.
    return _licensePath != null ? _licensePath : LicenseServiceImpl.class.getResource(LICENSE_FILE_NAME);
  }

  /**
   * Missing JSON keys get defaults: domains becomes an empty string, expiry null (no expiry) and
   * users Integer.MAX_VALUE (unlimited). Any parse or read failure is rethrown as
   * LicenseInvalidException.
   */
  @Nonnull
  private LicenseModel loadLicense() throws LicenseInvalidException {
    final URL path = getLicenseFileURL();
    if (path == null) {
      throw new LicenseInvalidException("Could not find " + LICENSE_FILE_NAME);
    }
    try {
      // The stream opened here is closed by loadPGPSignature; an IOException from openStream
      // itself is caught below.
      final byte[] licenseBytes = loadPGPSignature(path.openStream(), new ByteArrayInputStream(Base64Util.decode(PUB_KEY)));

      final JSONObject license = new JSONObject(new String(licenseBytes, Charsets.UTF_8));

      final String domains = license.optString("domains");
      final String expiryStr = license.optString("expiry");
      // For example, a payload of {"users":10} gives 10 users, no expiry and an empty domain list.
      final int users = license.optInt("users", Integer.MAX_VALUE);

      final DateTime expiry = StringUtil.isEmpty(expiryStr) ? null : DATE_FORMAT.parseDateTime(expiryStr);

      return new LicenseModel(domains, expiry, users);
    } catch (IllegalArgumentException | JSONException | IOException e) {
      throw new LicenseInvalidException(e);
    }
  }

  @Nonnull
  private ImmutableSet<LicenseProblem> checkLicense(@Nullable final LicenseModel license) {
    if (license == null) {
      return ImmutableSet.of(LicenseProblem.COULD_NOT_LOAD_OR_VERIFY);
    }
    final ImmutableSet.Builder<LicenseProblem> problems = ImmutableSet.builder();
    final DateTime expiry = license.getExpiry();
    if (expiry != null) {
      // Strictly before now, so a license whose expiry equals the clock's current instant is not
      // yet expired.
      if (expiry.isBefore(_clock.now())) {
        problems.add(LicenseProblem.EXPIRED);
      }
    }
    final int users = license.getUsers();
    // The unlimited sentinel skips the person service query; with users 10, 10 used seats pass and
    // 11 add TOO_MANY_USERS.
    if (users < Integer.MAX_VALUE) {
      final int usedUsersLicense = _personService.getUsedUsersLicense();
      if (usedUsersLicense > users) {
        problems.add(LicenseProblem.TOO_MANY_USERS);
      }
    }
    // The domain list is turned into a regex by RegExUtilServer.wildcardsListToRegEx, and
    // matches() requires the whole configured domain to match, not just a substring.
    if (!RegExUtilServer.wildcardsListToRegEx(license.getDomains()).matcher(_domain).matches()) {
      problems.add(LicenseProblem.NO_DOMAIN_MATCH);
    }
    return problems.build();
  }

  /**
   * Failures are logged and turned into a model that carries the load problem and no domains, so
   * callers never see the exception.
   */
  private LicenseClientModel loadLicenseClientModelImpl() {
    try {
      final LicenseModel license = loadLicense();
      return new LicenseClientModel(checkLicense(license), license.getDomains());
    } catch (final LicenseInvalidException e) {
      LOG.error(e.getMessage(), e);
      return new LicenseClientModel(checkLicense(null), null);
    }
  }

  /**
   * Guava's memoizing supplier runs the load on first use and then returns the same model until
   * the interval ends, synchronizing the reload across threads.
   */
  private final Supplier<LicenseClientModel> _licenseCache = Suppliers.memoizeWithExpiration(new Supplier<LicenseClientModel>() {
    @Override
    public LicenseClientModel get() {
      return loadLicenseClientModelImpl();
    }
  }, CACHE_DURATION_S, TimeUnit.SECONDS);

  @Override
  public LicenseClientModel loadLicenseClientModel() {
    return _licenseCache.get();
  }

  @Override
  public LicenseInfo getLicenseInfo() {
    final int usedUsersLicense = _personService.getUsedUsersLicense();
    try {
      final LicenseModel license = loadLicense();
      final DateTime expiry = license.getExpiry();
      // The Joda expiry is converted to a java.util.Date and wrapped by DateWithoutTimezone.clone.
      return new LicenseInfo(license.getDomains(), expiry != null ? DateWithoutTimezone.clone(expiry.toDate()) : null, license.getUsers(),
          usedUsersLicense);
    } catch (final LicenseInvalidException e) {
      return new LicenseInfo(null, null, 0, usedUsersLicense);
    }
  }

  @PostConstruct
  public void registerLicenseFileWatch() throws MalformedURLException {
    URL licenseFileURL = getLicenseFileURL();
    if (licenseFileURL == null) {
      licenseFileURL = new URL(null, "classpath:" + LICENSE_FILE_NAME, new ClasspathURLStreamHandler());
    }
    _fileWatchService.registerWatchesFiles(ImmutableList.of(licenseFileURL), FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED);
  }

  @Override
  @Nonnull
  public List<LicenseDto> testLicense() {
    final LicenseClientModel model = loadLicenseClientModel();
    if (model.getProblems().isEmpty()) {
      return Collections.emptyList();
    } else {
      final List<LicenseDto> problems = new ArrayList<>();
      final LicenseInfo licenseInfo = getLicenseInfo();
      if (model.getProblems().contains(LicenseProblem.TOO_MANY_USERS)) {
        // The message uses the maximum and used counts from LicenseInfo; after a failed load the
        // maximum reads 0.
        final String desc = "License allows maximum users of " + licenseInfo.getMaxUserLicense() + ", but currently used license are "
            + licenseInfo.getUsedUserLicense();
        problems.add(new LicenseDto(LicenseProblem.TOO_MANY_USERS, desc));
      }
      if (model.getProblems().contains(LicenseProblem.EXPIRED)) {
        problems.add(new LicenseDto(LicenseProblem.EXPIRED, "License expired on " + licenseInfo.getExpiry()));
      }
      if (model.getProblems().contains(LicenseProblem.NO_DOMAIN_MATCH)) {
        problems.add(new LicenseDto(LicenseProblem.NO_DOMAIN_MATCH,
            "License domain doesn't match current domain. License domains: " + licenseInfo.getDomains()));
      }
      return problems;
    }
  }

}
