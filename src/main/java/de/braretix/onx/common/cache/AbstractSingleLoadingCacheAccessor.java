package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Caches one value per key; the value of a missing key is loaded from the database key by key.
 *
 * @param <N> the type of the cache name
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
@ParametersAreNonnullByDefault
public abstract class AbstractSingleLoadingCacheAccessor<N extends CacheName, K, V> extends AbstractCacheAccessor<N, K> {

    protected AbstractSingleLoadingCacheAccessor(@Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName) {
        super(cache, cacheName);
    }

    /**
     * @return an accessor that loads with the loader and makes the keys of the cache with keyToString
     */
    @Nonnull
    public static <N extends CacheName, K, V> AbstractSingleLoadingCacheAccessor<N, K, V> create(
            @Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName,
            @Nonnull final Function<? super K, ? extends V> loader, @Nonnull final Function<? super K, String> keyToString) {
        // Inside the anonymous class, keyToString.apply refers to the captured parameter, not to
        // the method of the same name. Java keeps variable and method names apart.
        return new AbstractSingleLoadingCacheAccessor<N, K, V>(cache, cacheName) {
            @Override
            protected V getFromDatabaseSingle(final K input) {
                return loader.apply(input);
            }

            @Override
            protected String keyToString(final K key) {
                return keyToString.apply(key);
            }
        };
    }

    /**
     * @return the value of the key in the database, null if there is none
     */
    @CheckForNull
    protected abstract V getFromDatabaseSingle(K input);

    /**
     * @return the value of the key, null if there is none
     */
    @CheckForNull
    public V getSingle(@Nonnull final K key) {
        return getMap(ImmutableSet.of(key)).get(key);
    }

    /**
     * @return the values of the keys; keys without a value are missing
     */
    @Nonnull
    public ImmutableMap<K, V> getMap(@Nonnull final Set<? extends K> keys) {
        // Values are returned as cached, with no copy, so callers must not change them.
        return getAllCached(keys, missing -> {
            final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
            for (final K key : missing) {
                // There is one database call per missing key. The pass-through limit only bounds
                // how many keys one loader call handles.
                final V value = getFromDatabaseSingle(key);
                // A key with no value is neither cached nor returned, so it goes to the database
                // on every lookup.
                if (value != null) {
                    result.put(key, value);
                }
            }
            return result.build();
        });
    }
}
