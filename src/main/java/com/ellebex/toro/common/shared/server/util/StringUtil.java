package com.ellebex.toro.common.shared.server.util;

import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Server side string helpers.
 */
public final class StringUtil {

    /**
     * Characters that may not appear in a file name on common file systems (and control characters).
     */
    private static final Pattern FILENAME_FORBIDDEN = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

    /**
     * HTML comments, scripts and styles (with their content).
     */
    private static final Pattern HTML_BLOCKS = Pattern.compile("(?is)<!--.*?-->|<script\\b.*?</script\\s*>|<style\\b.*?</style\\s*>");

    /**
     * HTML tags.
     */
    private static final Pattern HTML_TAG = Pattern.compile("(?s)<[^>]*>");

    private StringUtil() {
        // utility class
    }

    /**
     * Replaces every character that is not allowed in a file name by an underscore.
     *
     * @return the escaped name, or null for null
     */
    @CheckForNull
    public static String filenameEscape(@Nullable final String name) {
        // Each forbidden character becomes one underscore, so the length stays the same, e.g.
        // "a/b:c" gives "a_b_c". Dots are kept.
        return name == null ? null : FILENAME_FORBIDDEN.matcher(name).replaceAll("_");
    }

    /**
     * Shortens a text to at most maxLength characters, cutting at the last whitespace before the
     * limit where there is one, and marks the cut with "...".
     *
     * @return the (shortened) text, or null for null
     */
    @CheckForNull
    public static String foldText(@Nullable final String text, final int maxLength) {
        // A text exactly maxLength long is returned unchanged.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        final String ellipsis = "...";
        // Leaves room for the ellipsis. For maxLength below 3 the limit is 0 and the result is
        // just "...".
        final int limit = Math.max(0, maxLength - ellipsis.length());
        int cut = limit;
        // Only the back half of the allowed length is searched, so a cut never loses more than
        // half of it. E.g. maxLength 20 gives limit 17, and chars 17 down to 9 are checked.
        for (int i = limit; i > limit / 2; i--) {
            if (Character.isWhitespace(text.charAt(i))) {
                cut = i;
                break;
            }
        }
        // trim drops the space before the ellipsis, so the result can be shorter than limit + 3.
        return text.substring(0, cut).trim() + ellipsis;
    }

    /**
     * Removes HTML markup from a text: comments, scripts and styles completely, other tags leaving
     * their text; the common entities are decoded.
     *
     * @return the plain text, or null for null
     */
    @CheckForNull
    public static String stripHTML(@Nullable final String html) {
        if (html == null) {
            return null;
        }
        // Blocks go first, so the text inside scripts and styles is removed, not just their tags.
        String text = HTML_BLOCKS.matcher(html).replaceAll("");
        // Line breaks and closing block tags become newlines before the remaining tags are
        // dropped.
        text = text.replaceAll("(?i)<br\\s*/?>|</p\\s*>|</div\\s*>|</li\\s*>", "\n");
        text = HTML_TAG.matcher(text).replaceAll("");
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
        return text.trim();
    }
}
