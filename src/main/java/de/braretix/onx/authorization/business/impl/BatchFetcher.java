package de.braretix.onx.authorization.business.impl;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Fetches the values of many keys in one call, for {@link CalculationContext#get}.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface BatchFetcher<K, V> extends Function<Set<K>, Map<K, V>> {

    /**
     * @return the values of the keys
     */
    @Nonnull
    Map<K, V> fetch(@Nonnull Set<K> keys);

    /**
     * Lets a fetcher be passed wherever a Function from a key set to a value map is expected, such
     * as CalculationContext#get.
     */
    @Override
    default Map<K, V> apply(final Set<K> keys) {
        return fetch(keys);
    }
}
