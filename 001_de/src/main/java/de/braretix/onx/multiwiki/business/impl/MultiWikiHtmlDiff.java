package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Compares two HTML texts word by word: removed words are marked with {@code <del>}, added words
 * with {@code <ins>}; the tags of the newer text are kept, those only in the older text are left out.
 */
@ParametersAreNonnullByDefault
final class MultiWikiHtmlDiff {

    static final String INS_START = "<ins class=\"diff-added\">";

    static final String DEL_START = "<del class=\"diff-removed\">";

    private static final Pattern TOKEN = Pattern.compile("<[^>]*>|[^<\\s]+|\\s+");

    /** Above this number of compared token pairs the changed middle part is shown as removed and added as a whole. */
    private static final long MAX_CELLS = 4_000_000L;

    private MultiWikiHtmlDiff() {
    }

    /**
     * @return the newer text with the changes against the older one marked
     */
    @Nonnull
    static String diff(final String oldHtml, final String newHtml) {
        final ImmutableList<String> a = tokenize(oldHtml);
        final ImmutableList<String> b = tokenize(newHtml);
        int prefix = 0;
        while (prefix < a.size() && prefix < b.size() && a.get(prefix).equals(b.get(prefix))) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < a.size() - prefix && suffix < b.size() - prefix
                && a.get(a.size() - 1 - suffix).equals(b.get(b.size() - 1 - suffix))) {
            suffix++;
        }
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < prefix; i++) {
            out.append(a.get(i));
        }
        final ImmutableList<String> midA = a.subList(prefix, a.size() - suffix);
        final ImmutableList<String> midB = b.subList(prefix, b.size() - suffix);
        if ((long) midA.size() * midB.size() > MAX_CELLS) {
            appendRun(out, midA, false);
            appendRun(out, midB, true);
        } else {
            appendLcsDiff(out, midA, midB);
        }
        for (int i = a.size() - suffix; i < a.size(); i++) {
            out.append(a.get(i));
        }
        return out.toString();
    }

    /**
     * @return the whole text marked as added ({@code added}) or removed
     */
    @Nonnull
    static String mark(final String html, final boolean added) {
        final StringBuilder out = new StringBuilder();
        appendRun(out, tokenize(html), added);
        return out.toString();
    }

    private static void appendLcsDiff(final StringBuilder out, final ImmutableList<String> a, final ImmutableList<String> b) {
        final int n = a.size();
        final int m = b.size();
        // lcs[i][j]: length of the longest common subsequence of a[i..] and b[j..]
        final int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        ImmutableList.Builder<String> removed = ImmutableList.builder();
        ImmutableList.Builder<String> added = ImmutableList.builder();
        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(i).equals(b.get(j))) {
                // a run of changes ends: removed words first, then the added ones
                appendRun(out, removed.build(), false);
                appendRun(out, added.build(), true);
                removed = ImmutableList.builder();
                added = ImmutableList.builder();
                out.append(a.get(i));
                i++;
                j++;
            } else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) {
                added.add(b.get(j++));
            } else {
                removed.add(a.get(i++));
            }
        }
        appendRun(out, removed.build(), false);
        appendRun(out, added.build(), true);
    }

    /**
     * Writes a run of removed or added tokens: the words are marked, the tags of added runs are
     * written unmarked and those of removed runs left out.
     */
    private static void appendRun(final StringBuilder out, final ImmutableList<String> tokens, final boolean added) {
        boolean open = false;
        for (final String token : tokens) {
            if (token.startsWith("<")) {
                if (open) {
                    out.append(added ? "</ins>" : "</del>");
                    open = false;
                }
                if (added) {
                    out.append(token);
                }
            } else {
                if (!open) {
                    out.append(added ? INS_START : DEL_START);
                    open = true;
                }
                out.append(token);
            }
        }
        if (open) {
            out.append(added ? "</ins>" : "</del>");
        }
    }

    @Nonnull
    private static ImmutableList<String> tokenize(final String html) {
        final ImmutableList.Builder<String> tokens = ImmutableList.builder();
        final Matcher matcher = TOKEN.matcher(html);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens.build();
    }
}
