/*
 * Writes and reads per-person device cookies whose value is the person id followed by its MAC.
 * addTrustedDeviceCookieForPerson signs the id and sets the cookie; getTrustedPersons walks the
 * request cookies with the prefix, verifies each value and collects the ids whose MAC matches.
 * sign and verify both go through mac, which fetches the key from the SecretService anew on each
 * call.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceCookieService;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TrustedDeviceCookieService}: one cookie per person,
 * "just-trusted-&lt;person id&gt;", whose value is the person id signed with the trusted device
 * secret (Base64 of id and HMAC-SHA256). The cookies live one year and are sent only over HTTPS
 * when the request came over HTTPS.
 */
@Service
@ParametersAreNonnullByDefault
public class TrustedDeviceCookieManagerImpl implements TrustedDeviceCookieService {

    /**
     * Only the name prefix is checked when reading; the id after it is never read back, the person
     * id comes from the signed value.
     */
    static final String COOKIE_PREFIX = "just-trusted-";
    /**
     * 365 * 24 * 60 * 60 = 31,536,000 seconds, well inside the int range.
     */
    private static final int MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

    private final SecretService _secretService;

    @Autowired
    public TrustedDeviceCookieManagerImpl(final SecretService secretService) {
        _secretService = secretService;
    }

    @Override
    public void addTrustedDeviceCookieForPerson(final HttpServletRequest request, final HttpServletResponse response,
            final PersonId personId) {
        final Cookie cookie = new Cookie(COOKIE_PREFIX + personId.getId(), sign(personId));
        cookie.setMaxAge(MAX_AGE_SECONDS);
        cookie.setHttpOnly(true);
        // Over plain HTTP the cookie is still set, just without the Secure flag.
        cookie.setSecure(request.isSecure());
        cookie.setPath("/");
        response.addCookie(cookie);
    }

    @Override
    public ImmutableSet<PersonId> getTrustedPersons(final HttpServletRequest request) {
        final Cookie[] cookies = request.getCookies();
        // The servlet API returns null, not an empty array, when the request carries no cookies.
        if (cookies == null) {
            return ImmutableSet.of();
        }
        final ImmutableSet.Builder<PersonId> result = ImmutableSet.builder();
        for (final Cookie cookie : cookies) {
            if (cookie.getName().startsWith(COOKIE_PREFIX)) {
                // A value that fails verification is skipped without error; the other cookies are
                // still read.
                final PersonId personId = verify(cookie.getValue());
                if (personId != null) {
                    result.add(personId);
                }
            }
        }
        return result.build();
    }

    @Nonnull
    private String sign(final PersonId personId) {
        // The id as 8 big-endian bytes; for id 42 that is seven zero bytes, then 0x2A.
        final byte[] id = ByteBuffer.allocate(Long.BYTES).putLong(personId.getId()).array();
        final byte[] mac = mac(id);
        // URL-safe Base64 without padding keeps the value free of characters that need cookie
        // escaping; 8 id bytes plus a 32-byte MAC give 40 bytes, i.e. 54 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(id.length + mac.length).put(id).put(mac).array());
    }

    @CheckForNull
    private PersonId verify(final String value) {
        final byte[] data;
        try {
            // Malformed Base64 yields null instead of an exception.
            data = Base64.getUrlDecoder().decode(value);
        } catch (final IllegalArgumentException e) {
            return null;
        }
        // At least one byte must follow the 8 id bytes; a MAC of the wrong length then fails the
        // comparison below.
        if (data.length <= Long.BYTES) {
            return null;
        }
        final byte[] id = Arrays.copyOf(data, Long.BYTES);
        final byte[] mac = Arrays.copyOfRange(data, Long.BYTES, data.length);
        // MessageDigest.isEqual compares the whole arrays instead of stopping at the first
        // differing byte.
        return MessageDigest.isEqual(mac, mac(id)) ? new PersonId(ByteBuffer.wrap(id).getLong()) : null;
    }

    @Nonnull
    private byte[] mac(final byte[] data) {
        final SecretKey key = _secretService.getSecretKey(SecretKeyName.TRUSTED_DEVICE_SECRET);
        try {
            // A new Mac per call means concurrent requests never share one instance; the algorithm
            // comes from the key.
            final Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            return mac.doFinal(data);
        } catch (final GeneralSecurityException e) {
            // A missing algorithm or unusable key turns into an unchecked exception for the
            // caller.
            throw new IllegalStateException("HMAC not available", e);
        }
    }
}
