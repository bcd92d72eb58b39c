package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.RegExUtil;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server side regular expression helpers.
 */
public final class RegExUtilServer {

    private RegExUtilServer() {
        // utility class
    }

    /**
     * @param wildcards wildcard patterns separated by comma, semicolon or whitespace ('*' any characters,
     *            '?' one character), e.g. {@code *.example.com, example.org}
     * @return a case insensitive pattern that matches a whole string matching any of the wildcard
     *         patterns; it matches nothing for an empty list
     * @see RegExUtil#wildcardsListToRegExString(String)
     */
    @Nonnull
    public static Pattern wildcardsListToRegEx(@Nullable final String wildcards) {
        // Case is ignored through the compile flag, not through the regex string, so "Example.COM"
        // matches "*.example.com". Each call compiles a new Pattern.
        return Pattern.compile(RegExUtil.wildcardsListToRegExString(wildcards), Pattern.CASE_INSENSITIVE);
    }
}
