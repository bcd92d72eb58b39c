package de.braretix.onx.util.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.Nonnull;

/**
 * URL encoding in UTF-8.
 */
public final class EncodingUtil {

    private static final String UTF_8 = "UTF-8";

    private EncodingUtil() {
        // utility class
    }

    /**
     * Encodes a query parameter value (space as '+').
     */
    @Nonnull
    public static String encodeURL(@Nonnull final String value) {
        try {
            return URLEncoder.encode(value, UTF_8);
        } catch (final UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes a URI component like JavaScript's encodeURIComponent (space as %20), e.g. for the
     * subject and body of a mailto link.
     */
    @Nonnull
    public static String encodeURI(@Nonnull final String value) {
        // URLEncoder escapes !'()~, which encodeURIComponent keeps; e.g. "a b!" becomes "a%20b!".
        // Replacing "+" is safe because a literal plus was already encoded as %2B.
        return encodeURL(value).replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(")
            .replace("%29", ")").replace("%7E", "~");
    }
}
