package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Caches a list of database rows per key; the rows of missing keys are loaded in one call and grouped by
 * {@link #objectToKey(Object)}. A key without rows is cached with an empty list.
 *
 * @param <N> the type of the cache name
 * @param <K> the type of the keys
 * @param <V> the type of the rows
 */
@ParametersAreNonnullByDefault
public abstract class AbstractListMultiMapCacheAccessor<N extends CacheName, K, V> extends AbstractCacheAccessor<N, K> {

    protected AbstractListMultiMapCacheAccessor(@Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName) {
        super(cache, cacheName);
    }

    /**
     * @return the key the row belongs to
     */
    protected abstract K objectToKey(V dbResult);

    /**
     * @return the rows of the keys, in the order they are to be listed
     */
    protected abstract Iterable<? extends V> getListFromDatabase(Set<? extends K> inputs);

    /**
     * Copies the rows of a key on their way into and out of the cache, so that callers changing them do
     * not change the cached ones. Rows are immutable by default and not copied.
     */
    @Nonnull
    protected Collection<V> copyCollection(@Nonnull final Collection<V> o) {
        // This runs on every read as well as on the way into the cache. An override that copies
        // rows costs a copy per row on every read.
        return o;
    }

    /**
     * @return a new list with the elements of the collection (not copies of them)
     */
    @Nonnull
    protected static <V> Collection<V> fastCopy(@Nonnull final Collection<V> o) {
        // The copy is shallow: the list is new, but the rows are shared with the argument.
        return new ArrayList<>(o);
    }

    /**
     * @return the rows of the key, empty if there are none
     */
    @Nonnull
    public ImmutableList<V> getSingle(@Nonnull final K key) {
        // An absent key gives an empty list, never null.
        return getMultiMap(ImmutableSet.of(key)).get(key);
    }

    /**
     * @return the rows of the keys
     */
    @Nonnull
    public ImmutableListMultimap<K, V> getMultiMap(@Nonnull final Set<? extends K> keys) {
        final ImmutableMap<K, Collection<V>> cached = getAllCached(keys, this::load);
        final ImmutableListMultimap.Builder<K, V> result = ImmutableListMultimap.builder();
        for (final Map.Entry<K, Collection<V>> e : cached.entrySet()) {
            result.putAll(e.getKey(), copyCollection(e.getValue()));
        }
        return result.build();
    }

    @Nonnull
    private Map<K, Collection<V>> load(@Nonnull final ImmutableSet<K> keys) {
        final ListMultimap<K, V> rows = ArrayListMultimap.create();
        for (final V row : getListFromDatabase(keys)) {
            // Within a key, rows keep the order of getListFromDatabase.
            rows.put(objectToKey(row), row);
        }
        final Map<K, Collection<V>> result = new HashMap<>();
        // Only requested keys are kept; rows for other keys are dropped.
        for (final K key : keys) {
            // an own serializable list per key, empty for keys without rows
            result.put(key, copyCollection(new ArrayList<>(rows.get(key))));
        }
        return result;
    }
}
