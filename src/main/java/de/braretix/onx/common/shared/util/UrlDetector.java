package de.braretix.onx.common.shared.util;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.ellebex.toro.common.shared.util.ClientStringUtil;

/**
 * Finds URLs ({@code http://}, {@code https://}, {@code ftp://} and {@code www.} addresses) and e-mail
 * addresses in a text and turns them into links (GWT translatable, no regular expressions).
 */
public final class UrlDetector {

    /**
     * When a link opens in a new window.
     */
    public enum LinkToNewWindow {
        ALWAYS,
        NEVER,
        /** Only links to another domain than the given one. */
        ONLY_ON_FOREIGN_DOMAIN
    }

    private static final String[] URL_STARTS = {"http://", "https://", "ftp://", "www."};

    /** Entities of characters that end a URL in an HTML escaped text. */
    private static final String[] ENDING_ENTITIES = {"&quot;", "&lt;", "&gt;", "&#39;", "&#x27;", "&nbsp;"};

    private static final String TRAILING_PUNCTUATION = ".,;:!?";

    private UrlDetector() {
        // utility class
    }

    /**
     * A found URL or e-mail address: its position in the text.
     */
    private static final class Match {
        private final int _start;
        private final int _end;
        private final boolean _email;

        Match(final int start, final int end, final boolean email) {
            _start = start;
            _end = end;
            _email = email;
        }
    }

    /**
     * @return the URLs in the text, in their order
     */
    @Nonnull
    public static List<String> findUrls(@Nonnull final String text) {
        final List<String> result = new ArrayList<String>();
        for (final Match m : find(text)) {
            if (!m._email) {
                result.add(text.substring(m._start, m._end));
            }
        }
        return result;
    }

    /**
     * @param url an absolute URL, e.g. {@code https://app.example:8080/x}
     * @param withProtocol whether the protocol is part of the result
     * @return the host of the URL, e.g. {@code app.example}, or {@code https://app.example} with
     *         protocol
     */
    @Nonnull
    public static String getDomain(@Nonnull final String url, final boolean withProtocol) {
        final int protocolEnd = url.indexOf("://");
        final int hostStart = protocolEnd < 0 ? 0 : protocolEnd + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/:?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        final String host = url.substring(hostStart, hostEnd);
        return withProtocol && protocolEnd >= 0 ? url.substring(0, protocolEnd + 3) + host : host;
    }

    /**
     * Turns the URLs and e-mail addresses of the text into links.
     *
     * @param source the text
     * @param maxLinkTextLength the maximum length of the shown text of a link (longer ones are cut and get
     *            "..."); null for no limit
     * @param linkToNewWindow which links open in a new window
     * @param domain the current domain, for {@link LinkToNewWindow#ONLY_ON_FOREIGN_DOMAIN}
     * @param additionalLinkClassname a CSS class for the links, may be null
     * @param escapeHtml whether the text is plain text that is to be HTML escaped first; false if it is
     *            escaped already
     * @return the text as HTML with links
     */
    @Nonnull
    public static String addAnchorTags(@Nonnull final String source, @Nullable final Integer maxLinkTextLength,
            @Nonnull final LinkToNewWindow linkToNewWindow, @Nullable final String domain,
            @Nullable final String additionalLinkClassname, final boolean escapeHtml) {
        // Escaping comes first, so escaped quotes and brackets end a URL through ENDING_ENTITIES.
        return addAnchorTagsUnsafe(escapeHtml ? ClientStringUtil.htmlEscape(source) : source, maxLinkTextLength, linkToNewWindow, domain,
                additionalLinkClassname);
    }

    /**
     * Like {@link #addAnchorTags}, for a text that is HTML already: the text is not escaped, so it must
     * come from a safe source or be escaped by the caller.
     */
    @Nonnull
    public static String addAnchorTagsUnsafe(@Nonnull final String source, @Nullable final Integer maxLinkTextLength,
            @Nonnull final LinkToNewWindow linkToNewWindow, @Nullable final String domain,
            @Nullable final String additionalLinkClassname) {
        final StringBuilder result = new StringBuilder();
        int last = 0;
        for (final Match m : find(source)) {
            // Text between matches is copied unchanged.
            result.append(source, last, m._start);
            final String text = source.substring(m._start, m._end);
            final String href;
            if (m._email) {
                href = "mailto:" + text;
            } else if (text.startsWith("www.")) {
                href = "http://" + text;
            } else {
                href = text;
            }
            // Quotes are replaced so the href cannot end its attribute.
            result.append("<a href=\"").append(href.replace("\"", "&quot;")).append('"');
            if (additionalLinkClassname != null && !additionalLinkClassname.isEmpty()) {
                result.append(" class=\"").append(additionalLinkClassname.replace("\"", "&quot;")).append('"');
            }
            // E-mail links never get a target.
            if (!m._email && opensInNewWindow(href, linkToNewWindow, domain)) {
                // noopener keeps the new page from reaching this one through window.opener;
                // noreferrer also sends no Referer.
                result.append(" target=\"_blank\" rel=\"noopener noreferrer\"");
            }
            result.append('>').append(shorten(text, maxLinkTextLength)).append("</a>");
            last = m._end;
        }
        result.append(source.substring(last));
        return result.toString();
    }

    private static boolean opensInNewWindow(@Nonnull final String href, @Nonnull final LinkToNewWindow linkToNewWindow,
            @CheckForNull final String domain) {
        switch (linkToNewWindow) {
            case ALWAYS:
                return true;
            case NEVER:
                return false;
            case ONLY_ON_FOREIGN_DOMAIN:
            default:
                // Without a current domain every link counts as foreign; hosts are compared
                // ignoring case and without protocol or port.
                return domain == null || !getDomain(href, false).equalsIgnoreCase(getDomain(domain, false));
        }
    }

    @Nonnull
    private static String shorten(@Nonnull final String text, @Nullable final Integer maxLength) {
        // Limits below 4 are ignored, since "..." takes 3 characters; e.g. 30 characters with
        // limit 20 give 17 plus "...", 20 in all.
        if (maxLength == null || text.length() <= maxLength.intValue() || maxLength.intValue() < 4) {
            return text;
        }
        return text.substring(0, maxLength.intValue() - 3) + "...";
    }

    /**
     * @return the URLs and e-mail addresses of the text, in their order
     */
    @Nonnull
    private static List<Match> find(@Nonnull final String text) {
        final List<Match> result = new ArrayList<Match>();
        int i = 0;
        // At each position a URL is tried before an e-mail address, and after a match the scan
        // goes on behind it.
        while (i < text.length()) {
            final int urlEnd = urlStartingAt(text, i);
            if (urlEnd > i) {
                result.add(new Match(i, urlEnd, false));
                i = urlEnd;
                continue;
            }
            if (text.charAt(i) == '@') {
                // The local part may reach back only to the end of the previous match, never into
                // it.
                final Match email = emailAround(text, i, result.isEmpty() ? 0 : result.get(result.size() - 1)._end);
                if (email != null) {
                    result.add(email);
                    i = email._end;
                    continue;
                }
            }
            i++;
        }
        return result;
    }

    /**
     * @return the end of the URL starting at the position, the position if none starts there
     */
    private static int urlStartingAt(@Nonnull final String text, final int start) {
        // No URL starts right after a letter, digit, '_', '/', '.' or '@', so a URL is never cut
        // out of the middle of a word, path or address.
        if (start > 0 && isWordChar(text.charAt(start - 1))) {
            return start;
        }
        for (final String s : URL_STARTS) {
            if (text.regionMatches(true, start, s, 0, s.length()) && start + s.length() < text.length()
                    && !isUrlEnd(text, start + s.length())) {
                int end = start + s.length();
                while (end < text.length() && !isUrlEnd(text, end)) {
                    end++;
                }
                return trimTrailing(text, start, end);
            }
        }
        return start;
    }

    private static boolean isUrlEnd(@Nonnull final String text, final int i) {
        final char c = text.charAt(i);
        if (Character.isWhitespace(c) || c == '<' || c == '>' || c == '"' || c == '\'') {
            return true;
        }
        // Only these entities end a URL; others like "&amp;" stay part of it, as in an escaped
        // query string.
        if (c == '&') {
            for (final String entity : ENDING_ENTITIES) {
                if (text.startsWith(entity, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops punctuation that ends a sentence and closing brackets without opening one in the URL.
     */
    private static int trimTrailing(@Nonnull final String text, final int start, final int end) {
        int result = end;
        while (result > start) {
            final char c = text.charAt(result - 1);
            if (TRAILING_PUNCTUATION.indexOf(c) >= 0) {
                result--;
            } else if (c == ')' && count(text, start, result, '(') < count(text, start, result, ')')) {
                result--;
            } else {
                break;
            }
        }
        return result;
    }

    private static int count(@Nonnull final String text, final int start, final int end, final char c) {
        int result = 0;
        for (int i = start; i < end; i++) {
            if (text.charAt(i) == c) {
                result++;
            }
        }
        return result;
    }

    @CheckForNull
    private static Match emailAround(@Nonnull final String text, final int at, final int minStart) {
        int start = at;
        while (start > minStart && isEmailLocalChar(text.charAt(start - 1))) {
            start--;
        }
        int end = at + 1;
        boolean dot = false;
        while (end < text.length() && isDomainChar(text.charAt(end))) {
            dot |= text.charAt(end) == '.';
            end++;
        }
        end = trimTrailing(text, at + 1, end);
        final String domain = text.substring(at + 1, end);
        if (start == at || !dot || domain.startsWith(".") || domain.endsWith(".") || domain.indexOf('.') < 0) {
            return null;
        }
        return new Match(start, end, true);
    }

    private static boolean isWordChar(final char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '/' || c == '.' || c == '@';
    }

    private static boolean isEmailLocalChar(final char c) {
        return Character.isLetterOrDigit(c) || ".!#$%*+-/=?^_`{|}~".indexOf(c) >= 0;
    }

    private static boolean isDomainChar(final char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '-';
    }
}
