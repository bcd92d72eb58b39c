package de.braretix.onx.util.server;

import java.security.SecureRandom;

import javax.annotation.Nonnull;

/**
 * Random values for file names, tokens and codes that must not be guessable.
 */
public final class SecureRandomUtil {

    /**
     * SecureRandom is safe for concurrent use, so one instance is shared.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final int RANDOM_BYTES = 16;

    private SecureRandomUtil() {
        // utility class
    }

    /**
     * @return 16 random bytes as 32 lower case hex digits
     */
    @Nonnull
    public static String randomHex() {
        final byte[] bytes = new byte[RANDOM_BYTES];
        RANDOM.nextBytes(bytes);
        final char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first. The mask removes sign extension of negative bytes: (byte) 0xA3
            // gives 'a' then '3'.
            result[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            result[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(result);
    }
}
