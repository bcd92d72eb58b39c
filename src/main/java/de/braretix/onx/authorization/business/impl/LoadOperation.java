package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Loads the values of many keys at once. Operations with the same cache key share one
 * {@link AuthorizationContextCache}; by default that is one cache per place in the code that
 * creates the operation.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@FunctionalInterface
public interface LoadOperation<K, V> {

    /**
     * @return the values of the keys; a key may be missing or map to null when it has no value
     */
    @Nonnull
    Map<K, V> load(@Nonnull Set<K> keys);

    /**
     * @return the key under which the results of this operation are cached
     */
    @Nonnull
    default Object getCacheKey() {
        // The default key is the implementing class. Every instance of one lambda or anonymous
        // class shares a cache, whatever state it captures.
        return getClass();
    }

    /**
     * Wraps a loader of ids that leaves out ids it finds nothing for. Every requested id then gets
     * a value: present when found, absent otherwise, so that missing ids are not asked again.
     */
    @Nonnull
    static <K extends ItemId, V> LoadOperation<K, Optional<V>> optional(
            @Nonnull final Function<Set<K>, ? extends Map<K, ? extends V>> loader) {
        return new LoadOperation<K, Optional<V>>() {
            @Override
            public Map<K, Optional<V>> load(final Set<K> keys) {
                final Map<K, ? extends V> found = loader.apply(keys);
                // The view holds every requested key. fromNullable turns an id the loader left out
                // into absent.
                return Maps.asMap(keys, key -> Optional.<V> fromNullable(found.get(key)));
            }

            @Override
            public Object getCacheKey() {
                // Keyed by the loader's class, because the wrapper's own class is the same for
                // every loader wrapped here.
                return loader.getClass();
            }
        };
    }
}
