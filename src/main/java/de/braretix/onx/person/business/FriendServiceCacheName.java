package de.braretix.onx.person.business;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import javax.annotation.Nonnull;

/**
 * The caches of the contacts service.
 */
public enum FriendServiceCacheName implements EhCacheName {
    /**
     * the contacts of a person, kept in both directions
     */
    FRIEND_RELATION("friends.relation");

    private final String _cacheName;

    /**
     * getCacheName returns this name as given, so it has to match the configured cache name.
     */
    FriendServiceCacheName(@Nonnull final String cacheName) {
        _cacheName = cacheName;
    }

    @Override
    public String getCacheName() {
        return _cacheName;
    }
}
