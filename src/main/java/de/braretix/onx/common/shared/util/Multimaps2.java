package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Multimap helpers missing in Guava (GWT translatable).
 */
public final class Multimaps2 {

    private Multimaps2() {
        // utility class
    }

    /**
     * @return a multimap with the values of the map
     */
    @Nonnull
    public static <K, V> ImmutableSetMultimap<K, V> newImmutableSetMultimap(@Nonnull final Map<? extends K, ? extends Collection<? extends V>> map) {
        final ImmutableSetMultimap.Builder<K, V> result = ImmutableSetMultimap.builder();
        for (final Map.Entry<? extends K, ? extends Collection<? extends V>> e : map.entrySet()) {
            // Null collections are skipped. Duplicate values under one key collapse, and null keys
            // or values throw NullPointerException.
            if (e.getValue() != null) {
                result.putAll(e.getKey(), e.getValue());
            }
        }
        return result.build();
    }

    /**
     * Indexes values by a key; the values of each key are sorted by the comparator.
     */
    @Nonnull
    public static <K, V> ImmutableListMultimap<K, V> indexWithOrderedValues(@Nonnull final Iterable<? extends V> values,
            @Nonnull final Function<? super V, ? extends K> keyFunction, @Nonnull final Comparator<? super V> valueComparator) {
        final ImmutableListMultimap.Builder<K, V> result = ImmutableListMultimap.builder();
        // Values are sorted within each key, while keys keep their first-seen order.
        result.orderValuesBy(valueComparator);
        for (final V value : values) {
            // A null key from keyFunction, or a null value, throws NullPointerException.
            result.put(keyFunction.apply(value), value);
        }
        return result.build();
    }

    /**
     * Joins entries: each entry as key and value joined by the key value joiner, the entries joined by
     * the entry joiner. Null entries are left out.
     */
    @Nonnull
    public static String joinMultimap(@Nonnull final Iterable<? extends Map.Entry<?, ?>> entries,
            @Nonnull final Joiner entryJoiner, @Nonnull final Joiner keyValueJoiner) {
        final List<String> parts = new ArrayList<String>();
        for (final Map.Entry<?, ?> e : entries) {
            // Only null entries are skipped. A null key or value throws NullPointerException
            // unless keyValueJoiner uses useForNull or skipNulls.
            if (e != null) {
                parts.add(keyValueJoiner.join(e.getKey(), e.getValue()));
            }
        }
        return entryJoiner.join(parts);
    }
}
