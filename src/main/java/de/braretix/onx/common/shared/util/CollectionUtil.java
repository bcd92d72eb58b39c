package de.braretix.onx.common.shared.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ListAndCount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Null safe collection helpers for client and server (GWT translatable).
 */
public final class CollectionUtil {

    private CollectionUtil() {
        // utility class
    }

    /**
     * @return true if the collection is null or empty
     */
    public static boolean isEmpty(@Nullable final Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * @return true if the iterable is null or has no element
     */
    public static boolean isEmpty(@Nullable final Iterable<?> i) {
        // This takes an iterator to look for a first element; an Iterable that can be iterated
        // only once is used up by it.
        return i == null || !i.iterator().hasNext();
    }

    /**
     * @return true if the map is null or empty
     */
    public static boolean isEmpty(@Nullable final Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    /**
     * @return the collection, or null if it is empty
     */
    @CheckForNull
    public static <C extends Collection<?>> C emptyToNull(@Nullable final C c) {
        // Returns the same instance, not a copy.
        return isEmpty(c) ? null : c;
    }

    /**
     * @return an immutable copy of the collection; empty for null
     */
    @Nonnull
    public static <T> ImmutableList<T> nonNullImmutableList(@Nullable final Collection<? extends T> c) {
        // ImmutableList.copyOf throws on null elements, so the collection must not hold null.
        return c == null ? ImmutableList.<T>of() : ImmutableList.<T>copyOf(c);
    }

    /**
     * @return an immutable copy of the collection as set; empty for null
     */
    @Nonnull
    public static <T> ImmutableSet<T> nonNullImmutableSet(@Nullable final Collection<? extends T> c) {
        // Duplicates collapse and the order of first appearance is kept; null elements throw as
        // for the list.
        return c == null ? ImmutableSet.<T>of() : ImmutableSet.<T>copyOf(c);
    }

    /**
     * Cuts one page out of a list.
     *
     * @param all the whole list, null stands for an empty list
     * @return the page with the size of the whole list as max count
     */
    @Nonnull
    public static <T> ListAndCount<T> nullSafeListAndCount(@Nullable final List<? extends T> all, final int offset, final int limit) {
        if (all == null) {
            // Null gives an empty ListAndCount instead of passing null to the paging constructor.
            return new ListAndCount<T>();
        }
        return new ListAndCount<T>(all, offset, limit);
    }

    /**
     * The part of a list between two indices, clipped to the list.
     *
     * @param list the list, null stands for an empty list
     * @param fromIndex the first index (inclusive)
     * @param toIndex the last index (exclusive)
     * @return a new list with the elements in the range
     */
    @Nonnull
    public static <T> List<T> subList(@Nullable final List<? extends T> list, final int fromIndex, final int toIndex) {
        if (list == null) {
            return new ArrayList<T>();
        }
        // Both bounds are clamped to 0..size and to is never below from, so out of range or
        // reversed indices give a shorter or empty list instead of an exception; e.g. with size 5,
        // (3, 10) gives 3..5 and (4, 2) gives an empty list.
        final int from = Math.max(0, Math.min(fromIndex, list.size()));
        final int to = Math.max(from, Math.min(toIndex, list.size()));
        // The range is copied, so the result doesn't follow later changes of the source and can be
        // changed itself.
        return new ArrayList<T>(list.subList(from, to));
    }

    /**
     * @return up to count elements of the collection, picked at random
     */
    @Nonnull
    public static <T> ImmutableList<T> randomSublist(@Nullable final Collection<? extends T> c, final int count) {
        if (c == null || count <= 0) {
            return ImmutableList.of();
        }
        // A copy is shuffled, so the caller's collection keeps its order.
        final List<T> copy = new ArrayList<T>(c);
        Collections.shuffle(copy);
        // A count above the size gives all elements in random order.
        return ImmutableList.copyOf(copy.subList(0, Math.min(count, copy.size())));
    }

    /**
     * @param map the values by key
     * @param orderedKeys the keys in the wanted order
     * @return the values of the keys in the order of the keys; keys without value are skipped
     */
    @Nonnull
    public static <K, T> List<T> mapToSortedList(@Nonnull final Map<K, ? extends T> map, @Nonnull final Iterable<? extends K> orderedKeys) {
        final List<T> result = new ArrayList<T>();
        for (final K key : orderedKeys) {
            final T value = map.get(key);
            // Keys mapped to null are skipped like missing keys; a key given twice adds its value
            // twice.
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }
}
