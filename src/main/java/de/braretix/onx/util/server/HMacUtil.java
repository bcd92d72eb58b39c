package de.braretix.onx.util.server;

import de.braretix.onx.secret.business.HMacSecretKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signatures (20 bytes) of codes that the server hands out and checks later.
 */
public final class HMacUtil {

    /**
     * The MAC algorithm.
     */
    public static final String ALGORITHM = "HmacSHA1";

    private HMacUtil() {
        // utility class
    }

    /**
     * @return the HMAC of the data
     */
    @Nonnull
    public static byte[] computeHMac(@Nonnull final byte[] data, @Nonnull final HMacSecretKey secret) {
        try {
            // Mac instances keep state, so each call creates its own.
            final Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secret.getKeyBytes(), ALGORITHM));
            return mac.doFinal(data);
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            throw new JucoSecurityException("Cannot compute " + ALGORITHM, e);
        }
    }

    /**
     * @return the data followed by its HMAC
     */
    @Nonnull
    public static byte[] appendHMac(@Nonnull final byte[] data, @Nonnull final HMacSecretKey secret) {
        final byte[] hmac = computeHMac(data, secret);
        // The HMAC follows the data: 10 bytes of data give 30 bytes. A checker must split off the
        // last 20 bytes.
        final byte[] result = Arrays.copyOf(data, data.length + hmac.length);
        System.arraycopy(hmac, 0, result, data.length, hmac.length);
        return result;
    }
}
