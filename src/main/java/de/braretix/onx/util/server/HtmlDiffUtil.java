package de.braretix.onx.util.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

/**
 * Compares two HTML texts word by word: the result is the new text in which removed words are
 * wrapped in {@code <del class="diff-removed">} and added words in {@code <ins class="diff-added">}.
 * Tags are compared as a whole and never wrapped, so the markup of the result stays well formed.
 */
public final class HtmlDiffUtil {

    /**
     * A tag, an entity, a word or a run of whitespace.
     */
    private static final Pattern TOKEN = Pattern.compile("<[^>]*>|&[#\\w]+;|[\\p{L}\\p{N}_]+|\\s+|.", Pattern.DOTALL);

    /**
     * Above this number of compared token pairs the texts are treated as completely replaced, so the
     * comparison needs bounded memory and time.
     */
    private static final long MAX_CELLS = 25_000_000L;

    private HtmlDiffUtil() {
        // utility class
    }

    /**
     * @return the new text with the differences to the old text marked
     * @throws TransformerConfigurationException declared for markup processing of the texts
     * @throws SAXException declared for markup processing of the texts
     * @throws IOException declared for markup processing of the texts
     */
    @Nonnull
    public static String htmlDiff(@Nullable final String oldHtml, @Nullable final String newHtml)
            throws TransformerConfigurationException, SAXException, IOException {
        final List<String> a = tokenize(oldHtml);
        final List<String> b = tokenize(newHtml);
        int prefix = 0;
        // Common leading tokens are copied as they are and left out of the table. This keeps
        // typical small edits far below MAX_CELLS.
        while (prefix < a.size() && prefix < b.size() && a.get(prefix).equals(b.get(prefix))) {
            prefix++;
        }
        int suffix = 0;
        // Limited by size minus prefix, so prefix and suffix never overlap. For example, "a a"
        // against "a" gives prefix 1 and suffix 0.
        while (suffix < a.size() - prefix && suffix < b.size() - prefix
            && a.get(a.size() - 1 - suffix).equals(b.get(b.size() - 1 - suffix))) {
            suffix++;
        }
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < prefix; i++) {
            result.append(b.get(i));
        }
        final List<String> oldMiddle = a.subList(prefix, a.size() - suffix);
        final List<String> newMiddle = b.subList(prefix, b.size() - suffix);
        // The long cast prevents int overflow. For example, 6000 × 5000 = 30,000,000 cells exceeds
        // the limit, so the whole old middle is marked removed and the whole new middle added.
        if ((long) oldMiddle.size() * newMiddle.size() > MAX_CELLS) {
            appendRun(result, oldMiddle, "del", "diff-removed");
            appendRun(result, newMiddle, "ins", "diff-added");
        } else {
            diff(result, oldMiddle, newMiddle);
        }
        for (int i = b.size() - suffix; i < b.size(); i++) {
            result.append(b.get(i));
        }
        return result.toString();
    }

    private static void diff(final StringBuilder result, final List<String> a, final List<String> b) {
        final int n = a.size();
        final int m = b.size();
        // lengths of the longest common subsequences of the suffixes
        final int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                // The table has (n+1)×(m+1) ints. The extra last row and column stay 0 as the base
                // case for empty suffixes.
                lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        final List<String> removed = new ArrayList<>();
        final List<String> added = new ArrayList<>();
        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(i).equals(b.get(j))) {
                // A pending run of changes is written before the next common token, removals
                // before additions.
                flush(result, removed, added);
                result.append(b.get(j));
                i++;
                j++;
            } else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) {
                added.add(b.get(j++));
            } else {
                removed.add(a.get(i++));
            }
        }
        flush(result, removed, added);
    }

    private static void flush(final StringBuilder result, final List<String> removed, final List<String> added) {
        appendRun(result, removed, "del", "diff-removed");
        appendRun(result, added, "ins", "diff-added");
        // Cleared so the next run of changes starts empty.
        removed.clear();
        added.clear();
    }

    /**
     * Appends the tokens; the text between tags is wrapped, removed tags are dropped, added tags are
     * kept.
     */
    private static void appendRun(final StringBuilder result, final List<String> tokens, final String element, final String cssClass) {
        // Removed tags are dropped and added tags kept, so the result holds only the markup of the
        // new text.
        final boolean removal = "del".equals(element);
        final StringBuilder text = new StringBuilder();
        for (final String token : tokens) {
            if (token.startsWith("<")) {
                // Text is closed before each tag, so a del or ins element never spans a tag.
                appendWrapped(result, text, element, cssClass);
                if (!removal) {
                    result.append(token);
                }
            } else {
                text.append(token);
            }
        }
        appendWrapped(result, text, element, cssClass);
    }

    private static void appendWrapped(final StringBuilder result, final StringBuilder text, final String element, final String cssClass) {
        if (text.length() > 0) {
            // Whitespace-only text is written unwrapped, so no empty-looking del or ins elements
            // appear.
            if (text.toString().trim().isEmpty()) {
                result.append(text);
            } else {
                result.append('<').append(element).append(" class=\"").append(cssClass).append("\">").append(text).append("</")
                    .append(element).append('>');
            }
            text.setLength(0);
        }
    }

    @Nonnull
    private static List<String> tokenize(@Nullable final String html) {
        final List<String> tokens = new ArrayList<>();
        // Null gives no tokens, so a null old text marks the whole new text as added.
        if (html != null) {
            final Matcher matcher = TOKEN.matcher(html);
            // With DOTALL the final '.' matches any character, so the tokens always join back to
            // the whole input.
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
        }
        return tokens;
    }
}
