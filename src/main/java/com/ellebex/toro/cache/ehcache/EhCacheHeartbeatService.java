package com.ellebex.toro.cache.ehcache;

/**
 * Checks that the caches of all cluster nodes are alive.
 */
public interface EhCacheHeartbeatService {

    /**
     * True if this node and all peers refreshed their heartbeat recently.
     */
    boolean isAlive();
}
