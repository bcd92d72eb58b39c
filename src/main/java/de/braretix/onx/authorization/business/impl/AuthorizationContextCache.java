package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Remembers the values that one {@link LoadOperation} loaded; only keys not seen before are
 * loaded again. Null keys and null values are allowed.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class AuthorizationContextCache<K, V> {

    private final LoadOperation<K, V> _operation;
    private final Map<K, V> _values = new HashMap<>();

    public AuthorizationContextCache(@Nonnull final LoadOperation<K, V> operation) {
        _operation = operation;
    }

    /**
     * Loads the keys not loaded yet in one call of the operation.
     *
     * @return the values of the keys, in the order of the keys
     */
    @Nonnull
    public Map<K, V> load(@Nonnull final Iterable<? extends K> keys) {
        // Insertion order is kept, so the operation receives the missing keys in the order they
        // were first asked. A key repeated in the input is requested once.
        final Set<K> missing = Sets.newLinkedHashSet();
        for (final K key : keys) {
            if (!_values.containsKey(key)) {
                missing.add(key);
            }
        }
        // When every key is already known, the operation is not called at all.
        if (!missing.isEmpty()) {
            final Map<K, V> loaded = _operation.load(Collections.unmodifiableSet(missing));
            for (final K key : missing) {
                // A key the operation left out is stored with null. It then counts as loaded and
                // is never requested again.
                _values.put(key, loaded.get(key));
            }
        }
        // Repeated input keys collapse to one entry, placed where the key first appeared.
        final Map<K, V> result = new LinkedHashMap<>();
        for (final K key : keys) {
            result.put(key, _values.get(key));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * @return true if the key was loaded already
     */
    public boolean isLoaded(final K key) {
        return _values.containsKey(key);
    }

    /**
     * @return the loaded value of the key; null if the key has no value or was not loaded
     */
    @CheckForNull
    public V get(final K key) {
        return _values.get(key);
    }
}
