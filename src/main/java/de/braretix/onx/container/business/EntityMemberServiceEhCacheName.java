package de.braretix.onx.container.business;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import javax.annotation.Nonnull;

/**
 * The caches of the entity services (entities by id).
 */
public enum EntityMemberServiceEhCacheName implements EhCacheName {
    /** stored entities by id */
    ENTITY("entity.entity");

    /**
     * Each constant carries its own name string, which getCacheName returns unchanged.
     */
    private final String _cacheName;

    EntityMemberServiceEhCacheName(@Nonnull final String cacheName) {
        _cacheName = cacheName;
    }

    @Override
    public String getCacheName() {
        return _cacheName;
    }
}
