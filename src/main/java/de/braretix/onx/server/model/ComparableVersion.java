package de.braretix.onx.server.model;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A version string that compares by its parts: {@code 12.7.0-93} is split at '.' and '-' into
 * 12, 7, 0, 93. Numbers compare numerically; a missing part counts as 0; words (qualifiers such as
 * SNAPSHOT or rc1) come before numbers and before the release, so {@code 1.0-SNAPSHOT < 1.0 < 1.0.1}.
 */
public final class ComparableVersion implements Comparable<ComparableVersion> {

    /**
     * The list order is the rank: alpha < beta < milestone < rc < snapshot. A word starting with
     * none of these ranks after all of them, but still below any number.
     */
    private static final ImmutableList<String> QUALIFIERS = ImmutableList.of("alpha", "beta", "milestone", "rc", "snapshot");

    private final String _version;

    private final ImmutableList<Object> _items;

    public ComparableVersion(@Nonnull final String version) {
        _version = version;
        final List<Object> items = new ArrayList<>();
        // Empty parts, as in "1..2" or a leading '-', are skipped, so "1..2" equals "1.2".
        for (final String part : version.trim().split("[.\\-]")) {
            if (part.isEmpty()) {
                continue;
            }
            // A digits-only part too long for a long makes Long.valueOf, and so this constructor,
            // throw NumberFormatException.
            if (part.chars().allMatch(Character::isDigit)) {
                items.add(Long.valueOf(part));
            } else {
                // Lowercased with Locale.ROOT so that "RC1" and "rc1" compare equal on any default
                // locale.
                items.add(part.toLowerCase(Locale.ROOT));
            }
        }
        _items = ImmutableList.copyOf(items);
    }

    @Override
    public int compareTo(final ComparableVersion other) {
        // The shorter version is padded with missing parts, so "1.0" vs "1.0.0" compares 0 with
        // nothing, which is equal.
        final int size = Math.max(_items.size(), other._items.size());
        for (int i = 0; i < size; i++) {
            final int c = compareItems(i < _items.size() ? _items.get(i) : null,
                    i < other._items.size() ? other._items.get(i) : null);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Compares two parts; null is a missing part.
     */
    private static int compareItems(final Object a, final Object b) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            // Reuses the rule for a part against nothing, with the sign flipped.
            return -compareItems(b, null);
        }
        if (b == null) {
            // a number against nothing: 0 is equal, others are greater; a word is less than the release
            return a instanceof Long ? Long.compare((Long) a, 0L) : -1;
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        // A number beats a word: 1.0.1 > 1.0.rc1.
        if (a instanceof Long) {
            return 1;
        }
        if (b instanceof Long) {
            return -1;
        }
        final int qa = qualifierRank((String) a);
        final int qb = qualifierRank((String) b);
        // Words of the same rank compare as strings: "rc1" < "rc2", but also "rc10" < "rc2".
        return qa != qb ? Integer.compare(qa, qb) : ((String) a).compareTo((String) b);
    }

    private static int qualifierRank(final String word) {
        for (int i = 0; i < QUALIFIERS.size(); i++) {
            if (word.startsWith(QUALIFIERS.get(i))) {
                return i;
            }
        }
        return QUALIFIERS.size();
    }

    @Override
    public boolean equals(final Object obj) {
        // Consistent with compareTo, so "1.0" equals "1.0.0".
        return obj instanceof ComparableVersion && compareTo((ComparableVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        // trailing zeros do not change the version
        int end = _items.size();
        // Trailing zeros are dropped to keep hashCode consistent with equals: "1.0" and "1.0.0"
        // both hash the list [1].
        while (end > 0 && Long.valueOf(0).equals(_items.get(end - 1))) {
            end--;
        }
        return _items.subList(0, end).hashCode();
    }

    @Override
    public String toString() {
        // Returns the string as given, untrimmed and not normalized.
        return _version;
    }
}
