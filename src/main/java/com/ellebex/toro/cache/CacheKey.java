package com.ellebex.toro.cache;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Key of an entry of the shared cache: the name of the cache and the id of the entry. Its string
 * form (cache name followed by the id) is the key stored in the cache.
 */
@ParametersAreNonnullByDefault
public final class CacheKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _cacheName;
    private final String _id;

    /**
     * Only the two strings are kept, so the key stays serializable whatever CacheName or id type
     * is passed.
     */
    public CacheKey(final CacheName cacheName, final Object id) {
        _cacheName = cacheName.getCacheName();
        // String.valueOf turns a null id into "null", so equals and hashCode never see a null
        // field.
        _id = String.valueOf(id);
    }

    @Nonnull
    public String getCacheName() {
        return _cacheName;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    /**
     * The key as stored in the cache.
     */
    @Nonnull
    public String asString() {
        // No separator: cache name "users" and id 42 give "users42".
        return _cacheName + _id;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheKey)) {
            return false;
        }
        final CacheKey other = (CacheKey) obj;
        return _cacheName.equals(other._cacheName) && _id.equals(other._id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_cacheName, _id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("cacheName", _cacheName).add("id", _id).toString();
    }
}
