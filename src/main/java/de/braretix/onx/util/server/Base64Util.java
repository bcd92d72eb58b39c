package de.braretix.onx.util.server;

import java.util.Base64;

import javax.annotation.Nonnull;

/**
 * Base64 for codes that travel in URLs: URL safe alphabet without padding; decoding also accepts the
 * standard alphabet, padding and line breaks.
 */
public final class Base64Util {

    private Base64Util() {
        // utility class
    }

    /**
     * @return the bytes in URL safe Base64 without padding
     */
    @Nonnull
    public static String encode(@Nonnull final byte[] data) {
        // Without padding there is no '=' in the output, so the code needs no escaping in URLs.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is no Base64
     */
    @Nonnull
    public static byte[] decode(@Nonnull final String text) {
        // Maps the standard alphabet onto the URL safe one and drops whitespace and padding, so
        // both forms decode; e.g. "ab+/==" becomes "ab-_".
        final String normalized = text.replaceAll("\\s", "").replace('+', '-').replace('/', '_').replace("=", "");
        return Base64.getUrlDecoder().decode(normalized);
    }
}
