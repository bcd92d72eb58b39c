package de.braretix.onx.common.shared.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * String helpers for client and server (GWT translatable).
 */
public final class StringUtil {

    /**
     * Words longer than this get a zero width space after every such number of characters, so the
     * browser can wrap them.
     */
    private static final int BREAK_WORD_LENGTH = 20;

    /**
     * The zero width space.
     */
    private static final char ZERO_WIDTH_SPACE = '\u200B';

    /**
     * The dots appended by {@link #limitStringWithDots(String, int)}.
     */
    private static final String DOTS = "...";

    private StringUtil() {
        // utility class
    }

    /**
     * @return true if the string is null or empty
     */
    public static boolean isEmpty(@Nullable final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return true if the string is null, empty or contains only whitespace
     */
    public static boolean isBlank(@Nullable final String s) {
        // trim strips chars up to ' ', so control characters count as blank but a non-breaking
        // space does not.
        return s == null || s.trim().length() == 0;
    }

    /**
     * @return the string, or the default if the string is blank
     */
    public static String defaultIfBlank(@Nullable final String s, @Nullable final String defaultValue) {
        return isBlank(s) ? defaultValue : s;
    }

    /**
     * Shortens a string to at most maxLength characters; a shortened string ends with "...".
     *
     * @param s the string, may be null
     * @param maxLength the maximum length of the result, dots included
     * @return the (shortened) string, or null for null
     */
    @CheckForNull
    public static String limitStringWithDots(@Nullable final String s, final int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        if (maxLength <= DOTS.length()) {
            // With room for only the dots, the string is cut without dots, e.g. "abcdef" with 2
            // gives "ab". A negative maxLength gives "".
            return s.substring(0, Math.max(0, maxLength));
        }
        // For example, "abcdefghij" with 8 gives "abcde...".
        return s.substring(0, maxLength - DOTS.length()) + DOTS;
    }

    /**
     * Lets the browser wrap long words by putting a zero width space into them.
     *
     * @param s the string, may be null
     * @return the string with breakable long words; empty for null
     */
    @Nonnull
    public static String breakWord(@Nullable final String s) {
        if (s == null) {
            return "";
        }
        // The extra capacity is only a guess for the inserted breaks.
        final StringBuilder result = new StringBuilder(s.length() + 8);
        int wordLength = 0;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // Existing zero width spaces reset the count, so a word already broken gets no extra
            // break.
            if (Character.isWhitespace(c) || c == ZERO_WIDTH_SPACE) {
                wordLength = 0;
            } else if (wordLength == BREAK_WORD_LENGTH) {
                result.append(ZERO_WIDTH_SPACE);
                wordLength = 1;
            } else {
                wordLength++;
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * @return the number of whitespace separated words of the string; 0 for null
     */
    public static int countWords(@Nullable final String s) {
        if (isBlank(s)) {
            return 0;
        }
        // Trimming first avoids an empty first word, so "  a b " counts 2.
        return s.trim().split("\\s+").length;
    }

    /**
     * Normalizes a text for comparing it with a search query: lower case. The length stays the same,
     * so indices found in the normalized string apply to the original.
     *
     * @return the normalized string; empty for null
     */
    @Nonnull
    public static String normalizeSearch(@Nullable final String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /**
     * Parses a pixel value like "12" or "12px".
     *
     * @throws NumberFormatException if the value is null or not a pixel value
     */
    public static int parsePixels(@Nullable final String s) throws NumberFormatException {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        String value = s.trim().toLowerCase();
        if (value.endsWith("px")) {
            // Matching is case-insensitive and allows a space, so "12 PX" gives 12. "12.5" throws.
            value = value.substring(0, value.length() - 2).trim();
        }
        return Integer.parseInt(value);
    }

    /**
     * Parses a pixel value like "12" or "12px".
     *
     * @return the value, or the default if the string is no pixel value
     */
    public static int parsePixels(@Nullable final String s, final int defaultValue) {
        try {
            return parsePixels(s);
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }
}
