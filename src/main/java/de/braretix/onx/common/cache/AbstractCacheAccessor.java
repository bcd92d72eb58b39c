package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base of the cache accessors: reads the values of keys from one cache of a {@link CacheClient} and
 * loads the missing ones from the database, at most {@link EhCacheName#getPassThroughLimit()} keys per
 * database call, and puts them into the cache.
 *
 * @param <N> the type of the cache name
 * @param <K> the type of the keys
 */
@ParametersAreNonnullByDefault
public abstract class AbstractCacheAccessor<N extends CacheName, K> {

    private final CacheClient<? super N> _cache;

    private final N _cacheName;

    protected AbstractCacheAccessor(@Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName) {
        _cache = cache;
        _cacheName = cacheName;
    }

    /**
     * @return the key of the cache entry of the key; distinct keys must give distinct strings
     */
    protected abstract String keyToString(K key);

    /**
     * @param keys the keys to look up
     * @param loader loads the values of keys missing in the cache; keys it gives no (or a null) value
     *            for are neither cached nor part of the result
     * @return the values of the keys, as cached
     */
    @Nonnull
    protected final <C> ImmutableMap<K, C> getAllCached(final Set<? extends K> keys,
            final Function<? super ImmutableSet<K>, ? extends Map<? extends K, ? extends C>> loader) {
        if (keys.isEmpty()) {
            return ImmutableMap.of();
        }
        // LinkedHashMap keeps the caller's order, so hits and misses follow the order of keys.
        final Map<String, K> keysByString = new LinkedHashMap<>();
        for (final K key : keys) {
            // If two keys give the same string, only the later one is looked up and returned.
            keysByString.put(keyToString(key), key);
        }
        final ImmutableMap<String, C> cached = _cache.getAll(_cacheName, keysByString.keySet());
        final Map<K, C> result = new LinkedHashMap<>();
        final Set<K> missing = new LinkedHashSet<>();
        for (final Map.Entry<String, K> e : keysByString.entrySet()) {
            final C value = cached.get(e.getKey());
            // Null values are never put into the cache, so a null here always means a miss.
            if (value != null) {
                result.put(e.getValue(), value);
            } else {
                missing.add(e.getValue());
            }
        }
        // Guava allocates an array of the partition size, so an unbounded limit is cut to the keys at hand.
        for (final List<K> part : Iterables.partition(missing, Math.min(getPassThroughLimit(), Math.max(1, missing.size())))) {
            final ImmutableSet<K> partKeys = ImmutableSet.copyOf(part);
            // Keys the loader gives no value for are not cached, so every later call loads them
            // again.
            final Map<? extends K, ? extends C> loaded = loader.apply(partKeys);
            final Map<String, Object> toCache = new HashMap<>();
            for (final K key : partKeys) {
                final C value = loaded.get(key);
                if (value != null) {
                    toCache.put(keyToString(key), value);
                    result.put(key, value);
                }
            }
            if (!toCache.isEmpty()) {
                // Each part is cached before the next is loaded. If a later load throws, the
                // earlier parts stay cached.
                _cache.putAll(_cacheName, toCache);
            }
        }
        // Hits come first, then the loaded values in part order.
        return ImmutableMap.copyOf(result);
    }

    private int getPassThroughLimit() {
        final int limit = _cacheName instanceof EhCacheName ? ((EhCacheName) _cacheName).getPassThroughLimit() : Integer.MAX_VALUE;
        // partition throws on a size below 1, so a zero or negative configured limit is raised to
        // 1.
        return Math.max(1, limit);
    }

    /**
     * Removes the entry of the key from the cache.
     *
     * @return a future that is done when the entry is removed
     */
    @Nonnull
    public Future<Boolean> invalidateKey(final K key) {
        _cache.remove(_cacheName, keyToString(key));
        // The returned future is already done, so the waiting variants never block on it.
        return Futures.immediateFuture(Boolean.TRUE);
    }

    /**
     * Removes the entry of the key from the cache and returns when it is removed.
     */
    public void invalidateKeyAndWait(final K key) {
        Futures.getUnchecked(invalidateKey(key));
    }

    /**
     * Removes the entries of the keys from the cache.
     *
     * @return a future that is done when the entries are removed
     */
    @Nonnull
    public Future<Boolean> invalidateKeys(final Iterable<? extends K> keys) {
        final Set<String> strings = new LinkedHashSet<>();
        for (final K key : keys) {
            strings.add(keyToString(key));
        }
        // An empty key list makes no call to the cache.
        if (!strings.isEmpty()) {
            _cache.removeAll(_cacheName, strings);
        }
        return Futures.immediateFuture(Boolean.TRUE);
    }

    /**
     * Removes the entries of the keys from the cache and returns when they are removed.
     */
    public void invalidateKeysAndWait(final Iterable<? extends K> keys) {
        Futures.getUnchecked(invalidateKeys(keys));
    }

    /**
     * Removes all entries of the cache.
     */
    public void invalidateAll() {
        _cache.clear(_cacheName);
    }
}
