package com.ellebex.toro.cache.ehcache;

import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Configuration of the {@link EhcacheClient}: the caches and the cluster peers ("host:port") the
 * caches are replicated to.
 */
public interface EhcacheClientConfiguration {

    /**
     * Port of this node's replication listener, null if not configured.
     */
    @CheckForNull
    Integer getPort();

    /**
     * The other nodes as "host:port".
     */
    @Nonnull
    ImmutableSet<String> getPeers();

    /**
     * Names with the same cache name are configured once, with the settings of the first; only
     * these caches are replicated.
     */
    @Nonnull
    Iterable<? extends EhCacheName> getCacheNames();

    /**
     * Host name of this node, null if not configured.
     */
    @CheckForNull
    String getHost();
}
