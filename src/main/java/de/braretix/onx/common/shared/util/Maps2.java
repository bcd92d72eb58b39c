package de.braretix.onx.common.shared.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Map helpers missing in Guava's {@link Maps}.
 */
public final class Maps2 {

    private Maps2() {
        // utility class
    }

    /**
     * @return a live view of the entries whose key is an instance of the class
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> filterKeys(@Nonnull final Map<?, ? extends V> map, @Nonnull final Class<K> keyClass) {
        // The instanceOf predicate lets only keyClass instances through, which the unchecked cast
        // relies on. In Guava's filtered view, put with a key failing the predicate throws
        // IllegalArgumentException.
        return (Map<K, V>) Maps.filterKeys(map, Predicates.instanceOf(keyClass));
    }

    /**
     * @return a live view of the entries whose value is an instance of the class
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> filterValues(@Nonnull final Map<? extends K, ?> map, @Nonnull final Class<V> valueClass) {
        // Same as filterKeys: writing a value that fails the predicate throws
        // IllegalArgumentException.
        return (Map<K, V>) Maps.filterValues(map, Predicates.instanceOf(valueClass));
    }

    /**
     * Drops the absent values and unwraps the present ones.
     *
     * @return a new map with the present values
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public static <K, V> ImmutableMap<K, V> onlyPresentValues(@Nonnull final Map<?, ? extends Optional<?>> map) {
        final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
        for (final Map.Entry<?, ? extends Optional<?>> e : map.entrySet()) {
            // A null optional is skipped like an absent one.
            if (e.getValue() != null && e.getValue().isPresent()) {
                // The key cast is unchecked. A null key makes the builder throw
                // NullPointerException.
                result.put((K) e.getKey(), (V) e.getValue().get());
            }
        }
        return result.build();
    }
}
