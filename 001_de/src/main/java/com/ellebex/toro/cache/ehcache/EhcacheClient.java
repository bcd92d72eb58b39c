package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheClient;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The node's caches: one cache per {@link EhCacheName}, with the time to live and the size limit
 * the name defines. The caches of the configuration are created at start-up; a cache used without
 * being configured is created on first use.
 */
@Service
@ParametersAreNonnullByDefault
public class EhcacheClient implements CacheClient<EhCacheName> {

    private static final Logger LOG = LoggerFactory.getLogger(EhcacheClient.class);

    private final ConcurrentMap<String, Cache<String, Object>> _caches = new ConcurrentHashMap<>();

    @Autowired
    public EhcacheClient(final EhcacheClientConfiguration configuration) {
        for (final EhCacheName cacheName : configuration.getCacheNames()) {
            _caches.put(cacheName.getCacheName(), createCache(cacheName));
        }
        LOG.info("Configured {} caches; peers {}", _caches.size(), configuration.getPeers());
    }

    @Nonnull
    private static Cache<String, Object> createCache(final EhCacheName cacheName) {
        return CacheBuilder.newBuilder()
                .expireAfterWrite(cacheName.getTimeToLiveSeconds(), TimeUnit.SECONDS)
                .maximumSize(cacheName.getMaxElements())
                .build();
    }

    @Nonnull
    private Cache<String, Object> cache(final EhCacheName cacheName) {
        return _caches.computeIfAbsent(cacheName.getCacheName(), name -> {
            LOG.warn("Cache {} is not configured; creating it.", name);
            return createCache(cacheName);
        });
    }

    @Override
    @CheckForNull
    @SuppressWarnings("unchecked")
    public <V> V get(final EhCacheName cacheName, final String key) {
        return (V) cache(cacheName).getIfPresent(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> ImmutableMap<String, V> getAll(final EhCacheName cacheName, final Set<String> keys) {
        return (ImmutableMap<String, V>) cache(cacheName).getAllPresent(keys);
    }

    @Override
    public void put(final EhCacheName cacheName, final String key, final Object value) {
        cache(cacheName).put(key, value);
    }

    @Override
    public void putAll(final EhCacheName cacheName, final Map<String, ?> values) {
        cache(cacheName).putAll(values);
    }

    @Override
    public void remove(final EhCacheName cacheName, final String key) {
        cache(cacheName).invalidate(key);
    }

    @Override
    public void removeAll(final EhCacheName cacheName, final Set<String> keys) {
        cache(cacheName).invalidateAll(keys);
    }

    @Override
    public void clear(final EhCacheName cacheName) {
        cache(cacheName).invalidateAll();
    }

    /**
     * Empties every cache of the node.
     */
    public void clearAll() {
        _caches.values().forEach(Cache::invalidateAll);
    }
}
