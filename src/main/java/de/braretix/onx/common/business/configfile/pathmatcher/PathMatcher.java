package de.braretix.onx.common.business.configfile.pathmatcher;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalContext;
import de.braretix.onx.common.business.configfile.parser.ConfPathElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Finds the values whose path pattern of the configuration file matches a {@link Path}. A pattern is a
 * list of words, each optionally with a condition on the context of the path element (e.g.
 * {@code ENTITY(GROUP or EVENT)}); "*" matches one element, "**" any number of elements. A pattern
 * matches the whole path. If several patterns match, the most specific one wins (the one with more
 * words and conditions); of equally specific ones the one added last.
 *
 * @param <V> the type of the values
 * @param <C> the type of the context of the path elements
 */
public class PathMatcher<V, C extends EvalContext> {

    /**
     * Matches a pattern against the end of the path, as if it started with "**": a pattern
     * {@code WIKI_EDITOR/WIKI_READ} applies to every path that ends with these elements.
     *
     * @param <V> the type of the values
     * @param <C> the type of the context of the path elements
     */
    public static class ReversedPathMatcher<V, C extends EvalContext> extends PathMatcher<V, C> {

        /**
         * The pattern is then tried at every start position of the path, the end position
         * included.
         */
        @Override
        boolean matchesSuffixOnly() {
            return true;
        }
    }

    private static final String ANY_ELEMENT = "*";

    private static final String ANY_ELEMENTS = "**";

    /**
     * One added pattern with its value.
     */
    private final class Entry {
        private final ImmutableList<ConfPathElement> _pattern;
        private final V _value;
        private final int _index;
        private final int _specificity;

        Entry(final ImmutableList<ConfPathElement> pattern, final V value, final int index) {
            _pattern = pattern;
            _value = value;
            _index = index;
            int specificity = 0;
            for (final ConfPathElement e : pattern) {
                if (!ANY_ELEMENT.equals(e.getWord()) && !ANY_ELEMENTS.equals(e.getWord())) {
                    specificity += 2;
                }
                if (e.getCondition() != null) {
                    specificity++;
                }
            }
            _specificity = specificity;
        }
    }

    private final List<Entry> _entries = new ArrayList<>();

    /**
     * Adds a value for the pattern.
     */
    public synchronized void add(@Nonnull final List<? extends ConfPathElement> pattern, @Nonnull final V value) {
        // The pattern is copied, so later changes to the caller's list do not affect matching. The
        // index is the insertion order and breaks ties between equally specific patterns.
        _entries.add(new Entry(ImmutableList.copyOf(pattern), value, _entries.size()));
    }

    /**
     * @return the value of the most specific pattern that matches the path, null if none does
     */
    @CheckForNull
    public V get(@Nonnull final Path path) {
        // An empty result gives null. The lock is taken inside getAll.
        final ImmutableList<V> all = getAll(path);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * @return the values of all patterns that match the path, the most specific first
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public synchronized ImmutableList<V> getAll(@Nonnull final Path path) {
        // Unchecked: the elements of the path are taken to be PathMatchElements with contexts of
        // type C; a different context type only fails when a condition is evaluated.
        final List<PathMatchElement<C>> elements = (List<PathMatchElement<C>>) (List<?>) path.getPath();
        final List<Entry> matches = new ArrayList<>();
        for (final Entry e : _entries) {
            if (matches(e._pattern, elements)) {
                matches.add(e);
            }
        }
        // Ascending by specificity, then by index, then reversed: the highest specificity comes
        // first, and of equal ones the most recently added.
        matches.sort(Comparator.comparingInt((Entry e) -> e._specificity).thenComparingInt(e -> e._index).reversed());
        final ImmutableList.Builder<V> result = ImmutableList.builder();
        for (final Entry e : matches) {
            result.add(e._value);
        }
        return result.build();
    }

    /**
     * @return true if the patterns match the end of a path only
     */
    boolean matchesSuffixOnly() {
        return false;
    }

    private boolean matches(@Nonnull final List<ConfPathElement> pattern, @Nonnull final List<PathMatchElement<C>> path) {
        if (matchesSuffixOnly()) {
            // start runs up to path.size(), so the empty suffix is tried too; an empty pattern or
            // one of only "**" matches every path here.
            for (int start = 0; start <= path.size(); start++) {
                // The tables get one extra row and column for the position past the last element.
                if (matches(pattern, 0, path, start, new Boolean[pattern.size() + 1][path.size() + 1])) {
                    return true;
                }
            }
            return false;
        }
        return matches(pattern, 0, path, 0, new Boolean[pattern.size() + 1][path.size() + 1]);
    }

    private boolean matches(final List<ConfPathElement> pattern, final int p, final List<PathMatchElement<C>> path, final int q,
            final Boolean[][] memo) {
        // Memoization keeps patterns with several "**" from backtracking over the same pair of
        // positions again and again.
        if (memo[p][q] != null) {
            return memo[p][q].booleanValue();
        }
        final boolean result;
        if (p == pattern.size()) {
            result = q == path.size() || (q == path.size() - 1 && ANY_ELEMENTS.equals(path.get(q).getWord()));
        } else if (ANY_ELEMENTS.equals(pattern.get(p).getWord())) {
            // zero elements, or one more element
            result = matches(pattern, p + 1, path, q, memo) || (q < path.size() && matches(pattern, p, path, q + 1, memo));
        } else if (q == path.size()) {
            // A pattern element other than "**" needs a path element; an exhausted path fails.
            result = false;
        } else if (ANY_ELEMENTS.equals(path.get(q).getWord())) {
            // a path that asks for all children matches any rest of the pattern
            result = true;
        } else {
            // Both the word and the condition must match before the rest is compared.
            result = elementMatches(pattern.get(p), path.get(q)) && matches(pattern, p + 1, path, q + 1, memo);
        }
        memo[p][q] = Boolean.valueOf(result);
        return result;
    }

    private boolean elementMatches(@Nonnull final ConfPathElement patternElement, @Nonnull final PathMatchElement<C> pathElement) {
        final String word = patternElement.getWord();
        // "*" accepts any word, but its condition is still checked.
        if (!ANY_ELEMENT.equals(word) && !word.equals(pathElement.getWord())) {
            return false;
        }
        final BoolExpr condition = patternElement.getCondition();
        // Only a result equal to BoolExpr.TRUE counts; every other result fails the element.
        return condition == null || BoolExpr.TRUE.equals(condition.eval(pathElement.getContext()));
    }
}
