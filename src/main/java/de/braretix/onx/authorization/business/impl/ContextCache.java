package de.braretix.onx.authorization.business.impl;

import com.google.common.cache.Cache;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A single cached value, identified by a method name and its parameters. Subclasses compute the
 * value; {@link #load()} computes it only if the shared cache does not hold it yet.
 *
 * @param <T> the value type
 */
public abstract class ContextCache<T> {

    private final Cache<ContextCache<?>, Object> _cache;
    private final String _method;
    private final Object[] _params;

    protected ContextCache(@Nonnull final Cache<ContextCache<?>, Object> cache, @Nonnull final String method,
            @Nonnull final Object... params) {
        _cache = cache;
        _method = method;
        // Copied so that later changes to the caller's array cannot change this key's equals or
        // hashCode.
        _params = params.clone();
    }

    /**
     * @return the value; it must not be null
     */
    @Nonnull
    protected abstract T loadValue();

    /**
     * @return the cached value, computed and stored if missing
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public T load() {
        // loadValue never gives null, so null here only means the entry is absent or was evicted.
        final Object cached = _cache.getIfPresent(this);
        if (cached != null) {
            return (T) cached;
        }
        final T value = loadValue();
        _cache.put(this, value);
        return value;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContextCache)) {
            return false;
        }
        final ContextCache<?> other = (ContextCache<?>) obj;
        // Only the method name and params count, not the subclass. Two instances with the same
        // name and params share one entry.
        return _method.equals(other._method) && Arrays.equals(_params, other._params);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: built from the same two parts.
        return Objects.hash(_method, Arrays.hashCode(_params));
    }

    @Override
    public String toString() {
        return _method + Arrays.toString(_params);
    }
}
