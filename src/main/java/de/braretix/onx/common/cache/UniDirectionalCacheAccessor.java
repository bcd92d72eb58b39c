package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Caches a set of values per key, loaded by a function from the keys to a multimap (such as the roles of
 * persons). A key without values is cached with an empty set.
 *
 * @param <N> the type of the cache name
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
@ParametersAreNonnullByDefault
public class UniDirectionalCacheAccessor<N extends CacheName, K, V> extends AbstractCacheAccessor<N, K> {

    /**
     * Gets the keys to load and returns their values; keys it leaves out of the multimap are
     * cached with an empty set.
     */
    private final Function<Set<K>, ? extends Multimap<K, V>> _loader;

    private final Function<? super K, String> _keyToString;

    public UniDirectionalCacheAccessor(@Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName,
            @Nonnull final Function<Set<K>, ? extends Multimap<K, V>> loader, @Nonnull final Function<? super K, String> keyToString) {
        super(cache, cacheName);
        _loader = loader;
        _keyToString = keyToString;
    }

    @Override
    protected String keyToString(final K key) {
        return _keyToString.apply(key);
    }

    /**
     * @return the values of the key
     */
    @Nonnull
    public ImmutableSet<V> getSingle(@Nonnull final K key) {
        // Never null: a key without values gives an empty set.
        return getMultiMap(ImmutableSet.of(key)).get(key);
    }

    /**
     * @return the values of the keys
     */
    @Nonnull
    public ImmutableSetMultimap<K, V> getMultiMap(@Nonnull final Set<? extends K> keys) {
        // Keys cached with an empty set add no entries, so they are missing from keySet() of the
        // result while get() returns an empty set.
        final ImmutableMap<K, Set<V>> cached = getAllCached(keys, this::load);
        final ImmutableSetMultimap.Builder<K, V> result = ImmutableSetMultimap.builder();
        for (final Map.Entry<K, Set<V>> e : cached.entrySet()) {
            result.putAll(e.getKey(), e.getValue());
        }
        return result.build();
    }

    @Nonnull
    private Map<K, Set<V>> load(@Nonnull final ImmutableSet<K> keys) {
        // Keys the loader returns beyond the requested ones are ignored; only the requested keys
        // are put into the result.
        final Multimap<K, V> loaded = _loader.apply(keys);
        final Map<K, Set<V>> result = new HashMap<>();
        for (final K key : keys) {
            // an own serializable set per key, empty for keys without values
            result.put(key, new HashSet<>(loaded.get(key)));
        }
        return result;
    }
}
