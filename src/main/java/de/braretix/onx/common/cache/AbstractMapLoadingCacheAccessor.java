package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Caches one value per key; the values of missing keys are loaded from the database in one call.
 *
 * @param <N> the type of the cache name
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
@ParametersAreNonnullByDefault
public abstract class AbstractMapLoadingCacheAccessor<N extends CacheName, K, V> extends AbstractCacheAccessor<N, K> {

    protected AbstractMapLoadingCacheAccessor(@Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName) {
        super(cache, cacheName);
    }

    /**
     * @return the values of the keys found in the database
     */
    protected abstract Map<? extends K, ? extends V> getFromDatabaseMulti(Set<? extends K> inputs);

    /**
     * Copies a value on its way into and out of the cache, so that callers changing it do not change the
     * cached value. Values are immutable by default and not copied.
     */
    @Nonnull
    protected V copyObject(@Nonnull final V o) {
        // With an override, each value is copied once when loaded and again on every read.
        return o;
    }

    /**
     * @return the value of the key, null if there is none
     */
    @CheckForNull
    public V getSingle(@Nonnull final K key) {
        // Null when neither the cache nor the database has a value for the key.
        return getMap(ImmutableSet.of(key)).get(key);
    }

    /**
     * @return the values of the keys; keys without a value are missing
     */
    @Nonnull
    public ImmutableMap<K, V> getMap(@Nonnull final Set<? extends K> keys) {
        final ImmutableMap<K, V> cached = getAllCached(keys, this::loadCopies);
        final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
        for (final Map.Entry<K, V> e : cached.entrySet()) {
            result.put(e.getKey(), copyObject(e.getValue()));
        }
        return result.build();
    }

    @Nonnull
    private ImmutableMap<K, V> loadCopies(@Nonnull final ImmutableSet<K> keys) {
        final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
        for (final Map.Entry<? extends K, ? extends V> e : getFromDatabaseMulti(keys).entrySet()) {
            // Null values would make the builder throw. Keys that were not asked for are dropped
            // so they are not written into the cache.
            if (e.getValue() != null && keys.contains(e.getKey())) {
                // The copy keeps the cached value from being shared with the object the database
                // returned.
                result.put(e.getKey(), copyObject(e.getValue()));
            }
        }
        return result.build();
    }
}
