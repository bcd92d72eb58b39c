package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Caches a relation between keys of the same type (such as friendship between persons): per key the set
 * of keys it is related to. The relation rows are loaded from the database and read from their
 * {@link #objectToKey(Object) from} to their {@link #objectToValue(Object) to} side. A key without
 * relations is cached with an empty set.
 *
 * @param <N> the type of the cache name
 * @param <K> the type of the keys
 * @param <O> the type of the relation rows
 */
@ParametersAreNonnullByDefault
public abstract class AbstractBiDirectionalCacheAccessor<N extends CacheName, K, O> extends AbstractCacheAccessor<N, K> {

    protected AbstractBiDirectionalCacheAccessor(@Nonnull final CacheClient<? super N> cache, @Nonnull final N cacheName) {
        super(cache, cacheName);
    }

    /**
     * @return the side of the relation row the row is cached under
     */
    protected abstract K objectToKey(O dbResult);

    /**
     * @return the other side of the relation row
     */
    protected abstract K objectToValue(O dbResult);

    /**
     * @return the relation rows whose {@link #objectToKey(Object) key} side is one of the inputs
     */
    protected abstract Iterable<? extends O> getListFromDatabase(Set<? extends K> inputs);

    /**
     * @return the keys the key is related to
     */
    @Nonnull
    public ImmutableSet<K> getSingle(@Nonnull final K key) {
        // ImmutableSetMultimap.get returns an empty set for an absent key, never null.
        return getMultiMap(ImmutableSet.of(key)).get(key);
    }

    /**
     * @return per key the keys it is related to
     */
    @Nonnull
    public ImmutableSetMultimap<K, K> getMultiMap(@Nonnull final Set<? extends K> keys) {
        // load returns a set for every key it is given, including empty ones. Keys without
        // relations are therefore cached too and are not read from the database again.
        final ImmutableMap<K, Set<K>> cached = getAllCached(keys, this::load);
        final ImmutableSetMultimap.Builder<K, K> result = ImmutableSetMultimap.builder();
        for (final Map.Entry<K, Set<K>> e : cached.entrySet()) {
            // An empty set adds no entry, so such keys are absent from keySet() but still give an
            // empty get().
            result.putAll(e.getKey(), e.getValue());
        }
        return result.build();
    }

    /**
     * @return whether from is related to to
     */
    public boolean isInRelation(@Nonnull final K from, @Nonnull final K to) {
        // Only the set of from is read. The answer is symmetric only if the database returns rows
        // for both directions of a pair.
        return getSingle(from).contains(to);
    }

    @Nonnull
    private Map<K, Set<K>> load(@Nonnull final ImmutableSet<K> keys) {
        // The same pair returned twice gives a single entry.
        final SetMultimap<K, K> relations = HashMultimap.create();
        for (final O row : getListFromDatabase(keys)) {
            relations.put(objectToKey(row), objectToValue(row));
        }
        final Map<K, Set<K>> result = new HashMap<>();
        // Rows whose key side is not one of the requested keys are dropped here and never cached.
        for (final K key : keys) {
            // an own serializable set per key, empty for keys without relations
            result.put(key, new HashSet<>(relations.get(key)));
        }
        return result;
    }
}
