package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Authority;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Batches the data lookups of one authorization calculation. Evaluating an expression asks for
 * values with {@link #get}; a value not loaded yet is remembered and its authority stays in the
 * expression as a variable. The evaluation loop then keeps ({@link #addKeys()}) or drops
 * ({@link #forgetKeys()}) the keys asked for by the expression just evaluated, and
 * {@link #loadMissingValues()} loads all kept keys per operation in one call before the next
 * round.
 */
public final class CalculationContext {

    private final HasAuthorizationCache _caches;

    /**
     * keys asked for while evaluating the current expression, per cache
     */
    private final SetMultimap<AuthorizationContextCache<Object, Object>, Object> _askedKeys = LinkedHashMultimap.create();

    /**
     * keys to load before the next round, per cache
     */
    private final SetMultimap<AuthorizationContextCache<Object, Object>, Object> _keysToLoad = LinkedHashMultimap.create();

    public CalculationContext(@Nonnull final HasAuthorizationCache caches) {
        _caches = caches;
    }

    /**
     * Gives the expression of a value loaded in bulk.
     *
     * @param authority the authority being resolved; it stays in the expression while the value is
     *            not loaded
     * @param key the key of the value
     * @param fetcher loads the values of many keys
     * @param toExpression turns the loaded value (null if the fetcher gave none) into an expression
     */
    @Nonnull
    public <K, V> BoolExpr get(@Nonnull final Authority authority, final K key,
            @Nonnull final Function<Set<K>, ? extends Map<K, ? extends V>> fetcher,
            @Nonnull final Function<? super V, BoolExpr> toExpression) {
        // The cache is shared by every call with the same fetcher class and authority. If that
        // cache already exists, the operation created here is discarded and the first one keeps
        // loading.
        final AuthorizationContextCache<K, V> cache = _caches.getCache(new KeyedLoadOperation<K, V>(authority, fetcher) {
            @Override
            public Map<K, V> load(final Set<K> keys) {
                // The cast only narrows the wildcard value type. The map itself is returned
                // unchanged.
                @SuppressWarnings("unchecked")
                final Map<K, V> result = (Map<K, V>) fetcher.apply(keys);
                return result;
            }
        });
        // A loaded key with a null value still counts as loaded and reaches toExpression as null.
        if (cache.isLoaded(key)) {
            return toExpression.apply(cache.get(key));
        }
        ask(cache, key);
        // The authority stays a variable, so the next round evaluates it again once
        // loadMissingValues has run.
        return BoolExpr.var(authority);
    }

    /**
     * Gives the expression of whether a key passes a filter that is applied in bulk.
     *
     * @param filter returns those of the given keys that pass
     * @param toExpression turns the result for the key into an expression
     */
    @Nonnull
    public <K> BoolExpr filter(@Nonnull final Authority authority, final K key,
            @Nonnull final Function<Set<K>, ? extends Collection<? extends K>> filter,
            @Nonnull final Function<Boolean, BoolExpr> toExpression) {
        final AuthorizationContextCache<K, Boolean> cache = _caches.getCache(new KeyedLoadOperation<K, Boolean>(authority, filter) {
            @Override
            public Map<K, Boolean> load(final Set<K> keys) {
                // Copied once so that each membership test is a set lookup. Keys the filter did
                // not return map to false, so every requested key gets a value.
                final ImmutableSet<K> passed = ImmutableSet.copyOf(filter.apply(keys));
                return com.google.common.collect.Maps.asMap(keys, passed::contains);
            }
        });
        if (cache.isLoaded(key)) {
            // A null value reads as false.
            return toExpression.apply(Boolean.TRUE.equals(cache.get(key)));
        }
        ask(cache, key);
        return BoolExpr.var(authority);
    }

    @SuppressWarnings("unchecked")
    private void ask(final AuthorizationContextCache<?, ?> cache, final Object key) {
        // The cast only fits the multimap's key type. Keys are grouped by the cache instance.
        _askedKeys.put((AuthorizationContextCache<Object, Object>) cache, key);
    }

    /**
     * Keeps the keys the last evaluated expression asked for, to be loaded before the next round.
     */
    public void addKeys() {
        // Keys asked by several expressions merge, because the multimap keeps a set per cache.
        _keysToLoad.putAll(_askedKeys);
        _askedKeys.clear();
    }

    /**
     * Drops the keys the last evaluated expression asked for, because it is resolved.
     */
    public void forgetKeys() {
        _askedKeys.clear();
    }

    /**
     * Loads all kept keys, one call per operation.
     */
    public void loadMissingValues() {
        for (final Map.Entry<AuthorizationContextCache<Object, Object>, Collection<Object>> e : _keysToLoad.asMap().entrySet()) {
            // One load call per cache. Keys loaded in the meantime are skipped inside load.
            e.getKey().load(e.getValue());
        }
        _keysToLoad.clear();
    }

    /**
     * An operation whose results are cached per fetcher (the place in the code) and authority.
     */
    private abstract static class KeyedLoadOperation<K, V> implements LoadOperation<K, V> {

        private final Object _cacheKey;

        KeyedLoadOperation(final Authority authority, final Object fetcher) {
            // Keyed by the fetcher's class, not the instance, so fetchers created anew at the same
            // place share one cache per authority. CalculationContext.class keeps these keys apart
            // from other operations' cache keys.
            _cacheKey = Arrays.asList(CalculationContext.class, fetcher.getClass(), authority);
        }

        @Override
        public Object getCacheKey() {
            return _cacheKey;
        }
    }
}
