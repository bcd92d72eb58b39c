package com.ellebex.toro.cache;

import javax.annotation.Nonnull;

/**
 * Names a cache (or, in the shared cache, the prefix of its keys).
 */
public interface CacheName {

    /**
     * Caches with equal names are one cache, and shared-cache keys start with this name.
     */
    @Nonnull
    String getCacheName();
}
