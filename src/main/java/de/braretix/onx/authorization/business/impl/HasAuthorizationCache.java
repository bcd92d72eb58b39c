package de.braretix.onx.authorization.business.impl;

import javax.annotation.Nonnull;

/**
 * Gives the caches of load operations that live as long as an authorization context.
 */
public interface HasAuthorizationCache {

    /**
     * @return the cache for the operation's cache key, created on first use
     */
    @Nonnull
    <K, V> AuthorizationContextCache<K, V> getCache(@Nonnull LoadOperation<K, V> operation);
}
