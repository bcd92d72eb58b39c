package de.braretix.onx.common.shared.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Regular expression helpers (GWT translatable).
 */
public final class RegExUtil {

    /**
     * Characters that have a meaning in a regular expression.
     */
    private static final String SPECIAL_CHARS = "\\^$.|?*+()[]{}";

    private RegExUtil() {
        // utility class
    }

    /**
     * Turns a list of wildcard patterns (separated by comma, semicolon or whitespace, '*' for any
     * characters, '?' for one character) into a regular expression that matches a whole string
     * matching any of the patterns.
     *
     * @return the regular expression; it matches nothing for an empty list
     */
    @Nonnull
    public static String wildcardsListToRegExString(@Nullable final String wildcards) {
        final StringBuilder result = new StringBuilder();
        if (wildcards != null) {
            // Runs of separators split once. A leading separator yields an empty first item, which
            // is skipped below.
            for (final String pattern : wildcards.split("[,;\\s]+")) {
                if (pattern.isEmpty()) {
                    continue;
                }
                result.append(result.length() == 0 ? "" : "|").append(wildcardToRegEx(pattern));
            }
        }
        // "(?!)" is a lookahead that always fails, so an empty list matches nothing. For example,
        // "*.txt, a?c" gives "^(.*\.txt|a.c)$".
        return result.length() == 0 ? "(?!)" : "^(" + result + ")$";
    }

    @Nonnull
    private static String wildcardToRegEx(@Nonnull final String pattern) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            final char c = pattern.charAt(i);
            if (c == '*') {
                result.append(".*");
            } else if (c == '?') {
                result.append('.');
            } else if (SPECIAL_CHARS.indexOf(c) >= 0) {
                result.append('\\').append(c);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
