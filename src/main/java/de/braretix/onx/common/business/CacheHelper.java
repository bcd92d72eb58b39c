package de.braretix.onx.common.business;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.util.concurrent.Futures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads values through the shared (memcached) cache: cached values are returned, missing ones are loaded
 * and put into the cache.
 */
@Component
@ParametersAreNonnullByDefault
public class CacheHelper {

    /**
     * Loads the values of ids from the database and names their cache keys.
     *
     * @param <K> the type of the ids
     * @param <V> the type of the values
     */
    public interface GetByIdsInterface<K, V> {

        /**
         * @return the key under which the value of the id is cached
         */
        @Nonnull
        CacheKey cacheKey(@Nonnull K id);

        /**
         * @return the values of the ids found in the database
         */
        @Nonnull
        Map<K, V> ibatisGetByIds(@Nonnull Set<K> ids);
    }

    private final MemcachedClientCache _cache;

    @Autowired
    public CacheHelper(@Nonnull final MemcachedClientCache cache) {
        _cache = cache;
    }

    /**
     * @return the cached value of the key; if there is none, the value of the loader, which is cached
     *         unless it is null
     */
    @CheckForNull
    public <T> T getFromCache(final CacheKey key, final Supplier<T> loader) {
        @SuppressWarnings("unchecked")
        final T cached = (T) _cache.get(key);
        // A cached null cannot be told apart from a miss, so null results are never cached and the
        // loader runs again on every call.
        if (cached != null) {
            return cached;
        }
        final T loaded = loader.get();
        if (loaded != null) {
            _cache.add(key, loaded);
        }
        return loaded;
    }

    /**
     * @return the values of the ids: the cached ones and those the getter loads for the others (which are
     *         cached); ids without a value are missing
     */
    @Nonnull
    public <K, V> Map<K, V> getByIdsMap(final Set<? extends K> ids, final GetByIdsInterface<K, V> getter) {
        final Map<K, V> result = new HashMap<>();
        // Empty input returns a fresh mutable map without touching the cache or the getter.
        if (ids.isEmpty()) {
            return result;
        }
        final Map<CacheKey, K> idsByKey = new HashMap<>();
        for (final K id : ids) {
            // Ids with equal cache keys collapse here; only the last id is kept, so the other one
            // never appears in the result.
            idsByKey.put(getter.cacheKey(id), id);
        }
        final List<CacheKey> keys = new ArrayList<>(idsByKey.keySet());
        // One bulk round trip for all keys instead of one request per id.
        final Map<CacheKey, V> cached = _cache.getBulk(keys);
        final Set<K> missing = new HashSet<>();
        for (final Map.Entry<CacheKey, K> e : idsByKey.entrySet()) {
            final V value = cached.get(e.getKey());
            if (value != null) {
                result.put(e.getValue(), value);
            } else {
                missing.add(e.getValue());
            }
        }
        if (!missing.isEmpty()) {
            for (final Map.Entry<K, V> e : getter.ibatisGetByIds(missing).entrySet()) {
                // Null values and ids that were not asked for are dropped, so extra rows from the
                // getter reach neither the cache nor the result.
                if (e.getValue() != null && missing.contains(e.getKey())) {
                    _cache.add(getter.cacheKey(e.getKey()), e.getValue());
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Removes the value of the key from the cache.
     */
    public void delete(final CacheKey key) {
        _cache.delete(key);
    }

    /**
     * Removes the values of the keys from the cache.
     */
    public void delete(final Set<CacheKey> keys) {
        // Deletes one key at a time; a failure stops the loop and leaves the remaining keys
        // cached.
        for (final CacheKey key : keys) {
            _cache.delete(key);
        }
    }

    /**
     * Removes the value of the key from the cache.
     *
     * @return a future that is done when the value is removed
     */
    @Nonnull
    public Future<Boolean> asyncDelete(final CacheKey key) {
        // The delete has already run before returning, so the future is always complete and always
        // TRUE.
        _cache.delete(key);
        return Futures.immediateFuture(Boolean.TRUE);
    }
}
