package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheName;

/**
 * Name and settings of a cache held by the {@link EhcacheClient}.
 */
public interface EhCacheName extends CacheName {

    /**
     * Seconds an entry stays in the cache (default one hour).
     */
    default long getTimeToLiveSeconds() {
        // These defaults are read only when a cache is created, so a later change does not reach
        // an existing cache.
        return 3_600L;
    }

    /**
     * Maximum number of entries (default 10,000).
     */
    default int getMaxElements() {
        return 10_000;
    }

    /**
     * Maximum number of keys a loading cache accessor loads from the database in one call; more
     * keys are loaded in several calls (default 1,000).
     */
    default int getPassThroughLimit() {
        return 1_000;
    }
}
