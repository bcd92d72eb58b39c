package de.braretix.onx.common.shared.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * A lazily filled map: the value of a key is created by {@link #create(Object)} on its first
 * {@link #get(Object)} and kept from then on (GWT translatable).
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public abstract class ValueOfMap<K, V> {

    private final Map<K, V> _values = new HashMap<K, V>();

    /**
     * @return a map that creates its values with the function
     */
    @Nonnull
    public static <K, V> ValueOfMap<K, V> wrap(@Nonnull final Function<? super K, ? extends V> create) {
        return new ValueOfMap<K, V>() {
            @Override
            protected V create(final K key) {
                return create.apply(key);
            }
        };
    }

    /**
     * @return the value of the key, created on first access
     */
    public synchronized V get(final K key) {
        // The lock covers create too, so a key's value is created once even with concurrent gets,
        // which wait meanwhile.
        V value = _values.get(key);
        // A null value counts as missing, so create runs again on every get of that key.
        if (value == null) {
            value = create(key);
            _values.put(key, value);
        }
        return value;
    }

    /**
     * Creates the value of a key.
     */
    protected abstract V create(K key);
}
