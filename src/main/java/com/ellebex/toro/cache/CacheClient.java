package com.ellebex.toro.cache;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A cache of named caches with string keys.
 *
 * @param <N> type of the cache names
 */
@ParametersAreNonnullByDefault
public interface CacheClient<N extends CacheName> {

    /**
     * The cached value, or null if the key is not cached.
     */
    @CheckForNull
    <V> V get(N cacheName, String key);

    /**
     * The cached values of the keys that are cached.
     */
    @Nonnull
    <V> ImmutableMap<String, V> getAll(N cacheName, Set<String> keys);

    /**
     * Stores the value under the key, replacing any value the key already has.
     */
    void put(N cacheName, String key, Object value);

    /**
     * Stores every entry of the map; an empty map changes nothing.
     */
    void putAll(N cacheName, Map<String, ?> values);

    /**
     * Removes the key from the named cache.
     */
    void remove(N cacheName, String key);

    /**
     * Removes each of the keys from the named cache.
     */
    void removeAll(N cacheName, Set<String> keys);

    /**
     * Removes all entries of the cache.
     */
    void clear(N cacheName);
}
