package com.ellebex.toro.common.shared.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * String helpers of the client (GWT translatable).
 */
public final class ClientStringUtil {

    private ClientStringUtil() {
        // utility class
    }

    /**
     * @return true if the string contains a character that is not whitespace
     */
    public static boolean hasText(@Nullable final String s) {
        // trim only removes chars up to U+0020, so a string of only no-break spaces counts as
        // text.
        return s != null && s.trim().length() > 0;
    }

    /**
     * @return the string, "" for null
     */
    @Nonnull
    public static String nullToEmpty(@Nullable final String s) {
        return s == null ? "" : s;
    }

    /**
     * @return the string, or the default if the string is null or empty
     */
    public static String defaultIfEmpty(@Nullable final String s, @Nullable final String defaultValue) {
        // Unlike hasText, a string of spaces is kept.
        return s == null || s.length() == 0 ? defaultValue : s;
    }

    /**
     * @return the trimmed string, null if it is null or only whitespace
     */
    @CheckForNull
    public static String trimToNull(@Nullable final String s) {
        if (s == null) {
            return null;
        }
        final String trimmed = s.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * Escapes the HTML special characters &amp;, &lt;, &gt;, &quot; and '.
     *
     * @return the escaped text, "" for null
     */
    @Nonnull
    public static String htmlEscape(@Nullable final String s) {
        if (s == null) {
            return "";
        }
        final StringBuilder result = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '\'':
                    // &#39; is used because HTML 4 does not define &apos;.
                    result.append("&#39;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Makes a URL of what a user typed: a text without scheme gets "http://" in front (mail
     * addresses "mailto:"); a text with a scheme or a relative or fragment link is kept.
     *
     * @return the URL, "" for blank input
     */
    @Nonnull
    public static String toURL(@Nullable final String text) {
        if (!hasText(text)) {
            return "";
        }
        final String url = text.trim();
        // A scheme is a letter followed by letters, digits, '+', '.' or '-' and then a colon, e.g.
        // "ftp:". "localhost:8080" matches too and is kept as it is.
        if (url.startsWith("#") || url.startsWith("/") || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return url;
        }
        // An '@' after the first char and no '/' means a mail address, e.g. "name@host" gives
        // "mailto:name@host".
        if (url.indexOf('@') > 0 && url.indexOf('/') < 0) {
            return "mailto:" + url;
        }
        return "http://" + url;
    }

    /**
     * Inserts the separator into the text after every maxChars characters of text (tags and entities
     * count as one character and are never split).
     *
     * @param maxChars the maximum number of characters between two separators
     * @param text the (HTML) text
     * @param separator the separator, e.g. "&lt;br/&gt;"
     * @return the text with the separators
     */
    @Nonnull
    public static String splitStringAtCharPos(final int maxChars, @Nullable final String text, @Nonnull final String separator) {
        // Nothing is inserted when maxChars is zero or negative.
        if (text == null || maxChars <= 0) {
            return nullToEmpty(text);
        }
        final StringBuilder result = new StringBuilder(text.length() + 16);
        int count = 0;
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            int end = i + 1;
            // Tags are copied whole and do not count toward maxChars. An unclosed '<' takes the
            // rest of the text.
            if (c == '<') {
                final int close = text.indexOf('>', i);
                end = close < 0 ? text.length() : close + 1;
                result.append(text, i, end);
                i = end;
                continue;
            }
            if (c == '&') {
                final int semicolon = text.indexOf(';', i);
                // An entity spans at most 10 chars from '&' to ';', e.g. "&nbsp;". Otherwise the
                // '&' counts alone.
                if (semicolon > i && semicolon - i <= 10) {
                    end = semicolon + 1;
                }
            }
            // The separator goes before the next character, so none follows the last chunk. E.g.
            // maxChars 3 and "abcdef" give "abc", separator, "def".
            if (count == maxChars) {
                result.append(separator);
                count = 0;
            }
            result.append(text, i, end);
            count++;
            i = end;
        }
        return result.toString();
    }
}
