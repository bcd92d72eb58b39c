/*
 * The constructor turns the configuration into an Ehcache configuration through
 * createConfiguration, which builds one cache configuration per distinct name with
 * createCacheConfiguration and, when there are peers, adds the replicator to each cache and the
 * RMI peer provider and listener to the manager. Every CacheClient operation reaches its cache
 * through cache(), so a name missing from the configuration still works, as a cache with its own
 * limits. The manager is the only state; it is built once in the constructor and stopped by
 * shutdown when the bean is destroyed.
 */
package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheClient;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PreDestroy;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.CacheConfiguration.CacheEventListenerFactoryConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.FactoryConfiguration;
import net.sf.ehcache.distribution.RMICacheManagerPeerListenerFactory;
import net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory;
import net.sf.ehcache.distribution.RMICacheReplicatorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The node's caches, held by an Ehcache 2 {@link CacheManager}: one cache per {@link EhCacheName}, with the time to
 * live and the size limit the name defines. The caches of the configuration are created at start-up; a cache used
 * without being configured is created on first use (and is not replicated).
 * <p>
 * With peers configured, the node listens for the peers' cache events by RMI on the configured host and port and
 * sends its own to the peers ("host:port", manual peer discovery). The caches are read-through caches of the
 * database, so only invalidations are replicated (asynchronously): removals, clears and the replacement of an
 * existing entry remove the entry on the peers, which load it again on their next miss. Without peers the caches are
 * plain local caches.
 */
@Service
@ParametersAreNonnullByDefault
public class EhcacheClient implements CacheClient<EhCacheName> {

    private static final Logger LOG = LoggerFactory.getLogger(EhcacheClient.class);

    /**
     * Separates the key=value pairs of the factory property strings built below and is passed to
     * each factory as its property separator, so the joiner and the separator must stay the same.
     */
    private static final String SEPARATOR = ";";

    /** Socket timeout of the RMI calls to the peers. */
    private static final int SOCKET_TIMEOUT_MILLIS = 10_000;

    /**
     * Holds every cache of this client for its whole life.
     */
    private final CacheManager _cacheManager;

    @Autowired
    public EhcacheClient(final EhcacheClientConfiguration configuration) {
        _cacheManager = new CacheManager(createConfiguration(configuration));
        if (configuration.getPeers().isEmpty()) {
            // The count covers only the caches of the configuration; caches created later on first
            // use are not included.
            LOG.info("Configured {} local caches (no peers)", _cacheManager.getCacheNames().length);
        } else {
            LOG.info("Configured {} replicated caches; RMI listener {}:{}; peers {}", _cacheManager.getCacheNames().length,
                    configuration.getHost(), configuration.getPort(), configuration.getPeers());
        }
    }

    @Nonnull
    private static Configuration createConfiguration(final EhcacheClientConfiguration configuration) {
        // The name comes from the identity hash of the configuration object, so managers built
        // from different configuration objects in one JVM get different names; updateCheck(false)
        // turns off Ehcache's online version check.
        final Configuration result = new Configuration()
                .name("toro-" + Integer.toHexString(System.identityHashCode(configuration)))
                .updateCheck(false);
        final ImmutableSet<String> peers = configuration.getPeers();
        final boolean replicated = !peers.isEmpty();
        final List<String> cacheNames = new ArrayList<>();
        for (final EhCacheName cacheName : configuration.getCacheNames()) {
            // A name listed twice is configured once, with the time to live and size of its first
            // entry; the same list feeds the peer URLs below, so each name appears there only once
            // per peer.
            if (cacheNames.contains(cacheName.getCacheName())) {
                continue;
            }
            cacheNames.add(cacheName.getCacheName());
            final CacheConfiguration cacheConfiguration = createCacheConfiguration(cacheName);
            if (replicated) {
                // Puts are not sent, and updates are sent as removals rather than copies
                // (replicateUpdatesViaCopy=false), so replacing an entry removes it on the peers;
                // removals are sent too, all asynchronously.
                cacheConfiguration.addCacheEventListenerFactory(new CacheEventListenerFactoryConfiguration()
                        .className(RMICacheReplicatorFactory.class.getName())
                        .properties(Joiner.on(SEPARATOR).join("replicateAsynchronously=true", "replicatePuts=false",
                                "replicateUpdates=true", "replicateUpdatesViaCopy=false", "replicateRemovals=true"))
                        .propertySeparator(SEPARATOR));
            }
            result.addCache(cacheConfiguration);
        }
        if (replicated) {
            final List<String> rmiUrls = new ArrayList<>();
            for (final String peer : peers) {
                for (final String cacheName : cacheNames) {
                    // One URL per peer and cache: peers "a:40001" and "b:40001" with caches "x"
                    // and "y" give //a:40001/x, //a:40001/y, //b:40001/x and //b:40001/y, joined
                    // with '|' below. Only configured caches are listed.
                    rmiUrls.add("//" + peer.trim() + "/" + cacheName);
                }
            }
            result.addCacheManagerPeerProviderFactory(new FactoryConfiguration<>()
                    .className(RMICacheManagerPeerProviderFactory.class.getName())
                    .properties(Joiner.on(SEPARATOR).join("peerDiscovery=manual", "rmiUrls=" + Joiner.on('|').join(rmiUrls)))
                    .propertySeparator(SEPARATOR));
            final List<String> listener = new ArrayList<>();
            // Host and port are left out when null, and Ehcache then uses its own defaults for
            // them.
            if (configuration.getHost() != null) {
                listener.add("hostName=" + configuration.getHost());
            }
            if (configuration.getPort() != null) {
                listener.add("port=" + configuration.getPort());
            }
            listener.add("socketTimeoutMillis=" + SOCKET_TIMEOUT_MILLIS);
            result.addCacheManagerPeerListenerFactory(new FactoryConfiguration<>()
                    .className(RMICacheManagerPeerListenerFactory.class.getName())
                    .properties(Joiner.on(SEPARATOR).join(listener))
                    .propertySeparator(SEPARATOR));
        }
        return result;
    }

    @Nonnull
    private static CacheConfiguration createCacheConfiguration(final EhCacheName cacheName) {
        // Entries are not eternal, so the time to live applies; the max elements bounds the
        // in-memory store, and Ehcache evicts entries beyond it.
        return new CacheConfiguration(cacheName.getCacheName(), cacheName.getMaxElements())
                .eternal(false)
                .timeToLiveSeconds(cacheName.getTimeToLiveSeconds());
    }

    @Nonnull
    private Ehcache cache(final EhCacheName cacheName) {
        // Returns the configured cache if there is one; otherwise a cache is created with the
        // name's own limits but without the replicator.
        final Ehcache cache = _cacheManager.getEhcache(cacheName.getCacheName());
        if (cache != null) {
            return cache;
        }
        LOG.warn("Cache {} is not configured; creating it.", cacheName.getCacheName());
        // addCacheIfAbsent returns the cache another thread may have added in the meantime, so
        // concurrent first uses of a name share one cache.
        return _cacheManager.addCacheIfAbsent(new Cache(createCacheConfiguration(cacheName)));
    }

    @Override
    @CheckForNull
    @SuppressWarnings("unchecked")
    public <V> V get(final EhCacheName cacheName, final String key) {
        final Element element = cache(cacheName).get(key);
        // A missing or expired key gives null; the cast is unchecked, so a caller asking for the
        // wrong type fails with a ClassCastException where it uses the value.
        return element != null ? (V) element.getObjectValue() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> ImmutableMap<String, V> getAll(final EhCacheName cacheName, final Set<String> keys) {
        // Returns before cache() is called, so an empty key set neither reads nor creates a cache.
        if (keys.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<String, V> result = ImmutableMap.builder();
        // Ehcache maps keys it does not hold to null elements; they and null values are dropped,
        // so the result holds only cached keys. The key cast holds because this client stores only
        // String keys.
        for (final Map.Entry<Object, Element> entry : cache(cacheName).getAll(keys).entrySet()) {
            final Element element = entry.getValue();
            if (element != null && element.getObjectValue() != null) {
                result.put((String) entry.getKey(), (V) element.getObjectValue());
            }
        }
        return result.build();
    }

    @Override
    public void put(final EhCacheName cacheName, final String key, final Object value) {
        // Replacing an existing key counts as an update and, with peers, removes that key on them;
        // a new key stays local.
        cache(cacheName).put(new Element(key, value));
    }

    @Override
    public void putAll(final EhCacheName cacheName, final Map<String, ?> values) {
        // An empty map returns without calling cache(), so no cache is created for it.
        if (values.isEmpty()) {
            return;
        }
        final ImmutableList.Builder<Element> elements = ImmutableList.builder();
        for (final Map.Entry<String, ?> entry : values.entrySet()) {
            elements.add(new Element(entry.getKey(), entry.getValue()));
        }
        cache(cacheName).putAll(elements.build());
    }

    @Override
    public void remove(final EhCacheName cacheName, final String key) {
        cache(cacheName).remove(key);
    }

    @Override
    public void removeAll(final EhCacheName cacheName, final Set<String> keys) {
        // As in getAll, an empty set does not touch or create the cache.
        if (!keys.isEmpty()) {
            cache(cacheName).removeAll(keys);
        }
    }

    @Override
    public void clear(final EhCacheName cacheName) {
        // Empties only this cache; with peers the removal is sent to them as well.
        cache(cacheName).removeAll();
    }

    /**
     * Empties every cache of the node (and, replicated, of the peers).
     */
    public void clearAll() {
        _cacheManager.clearAll();
    }

    @PreDestroy
    public void shutdown() {
        // Stops the manager and its caches, and with peers also the RMI listener.
        _cacheManager.shutdown();
    }
}
