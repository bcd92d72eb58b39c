/*
 * Issues and checks signed codes that carry a person id. Each code is the Base64 text of
 * big-endian payload bytes followed by an HMAC keyed with a secret from SecretService. A code is
 * verified without stored state: the payload is read back, the code is regenerated from it, and
 * the two are compared. Activation codes never expire, while login codes also embed their creation
 * time from the Clock and are refused once that time is more than LOGIN_CODE_LIFETIME_IN_MINUTES
 * old.
 */
package com.ellebex.toro.account.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VerificationCodeServiceImpl implements VerificationCodeService {
  /**
   * A login code passes while now is not after its embedded time plus this value, so a code made
   * at 10:00 is still accepted at exactly 11:00 and refused a millisecond later.
   */
  protected static final int LOGIN_CODE_LIFETIME_IN_MINUTES = 60;
  /**
   * Expected lengths of a whole code as Base64 text; any other length is rejected before decoding.
   */
  private static final int USER_ACTIVATION_CODE_LENGTH = 38;
  private static final int TRANSPORT_LOGIN_CODE_LENGTH = 48;

  private final Clock _clock;
  private final SecretService _secretService;

  @Autowired
  public VerificationCodeServiceImpl(
      @Nonnull final Clock clock,
      @Nonnull final SecretService secretService
  ) {
    _clock = clock;
    _secretService = secretService;
  }

  @Override
  public String generateUserActivationCodeForId(final PersonId userId) {
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.USER_ACTIVATION_SECRET);
    // The eight-byte id is the whole payload, so a user's activation code comes out the same on
    // every call while the secret is unchanged.
    final byte padding[] = ByteBuffer.allocate(8)
                                     .putLong(userId.getId())
                                     .array();
    return Base64Util.encode(HMacUtil.appendHMac(padding, secret));
  }

  @Override
  public PersonId verifyUserActivationCode(final String activationCode) {
    if (activationCode.length() != USER_ACTIVATION_CODE_LENGTH) {
      return null;
    }

    final byte data[] = Base64Util.decode(activationCode);
    final ByteBuffer codeBuffer = ByteBuffer.wrap(data);
    // The first eight bytes are the id as written by putLong; the trailing HMAC is not parsed but
    // checked by regenerating the whole code.
    final PersonId id = new PersonId(codeBuffer.getLong());
    final String expectedCode = generateUserActivationCodeForId(id);
    if (codesMatch(expectedCode, activationCode.trim())) {
      return id;
    } else {
      return null;
    }
  }

  /**
   * The payload is sixteen bytes, id then epoch millis; verifyTemporaryLoginCode reads them back
   * in that order.
   */
  private String generateLoginCodeForId(final PersonId personId, final DateTime dateTimeStamp) {
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.TRANSPORT_LOGIN_SECRET);

    // decollision: (userId,createdAt)
    final byte padding[] = ByteBuffer.allocate(2 * Long.BYTES)
                                     .putLong(personId.getId())
                                     .putLong(dateTimeStamp.getMillis())
                                     .array();

    return Base64Util.encode(HMacUtil.appendHMac(padding, secret));
  }

  @Override
  public String generateTemporaryLoginCodeForId(final PersonId personId) {
    return generateLoginCodeForId(personId, _clock.now());
  }

  @Override
  public PersonId verifyTemporaryLoginCode(final String loginCode) {
    if (loginCode.length() != TRANSPORT_LOGIN_CODE_LENGTH) {
      return null;
    }

    final byte data[] = Base64Util.decode(loginCode);
    final ByteBuffer codeBuffer = ByteBuffer.wrap(data);

    final PersonId id = new PersonId(codeBuffer.getLong());
    // The second long is the creation time in epoch milliseconds.
    final DateTime timestamp = new DateTime(codeBuffer.getLong());
    final DateTime lastValidTimeStamp = timestamp.plusMinutes(LOGIN_CODE_LIFETIME_IN_MINUTES);

    // Expiry is checked first, so an expired code is rejected without computing any HMAC.
    if (_clock.now().isAfter(lastValidTimeStamp)) {
      return null;
    }

    // The code is regenerated with the embedded timestamp rather than now, which reproduces the
    // bytes it was issued with; a changed id or timestamp gives a different HMAC and fails the
    // match.
    final String expectedCode = generateLoginCodeForId(id, timestamp);
    if (codesMatch(expectedCode, loginCode.trim())) {
      return id;
    } else {
      return null;
    }
  }

  /**
   * MessageDigest.isEqual does not stop at the first differing byte, so timing does not show how
   * much of a guessed code matched.
   */
  private static boolean codesMatch(final String expectedCode, final String givenCode) {
    return MessageDigest.isEqual(
        expectedCode.getBytes(StandardCharsets.UTF_8),
        givenCode.getBytes(StandardCharsets.UTF_8));
  }
}
