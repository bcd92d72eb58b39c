package com.ellebex.toro.cache.memcached;

import com.ellebex.toro.cache.CacheKey;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The shared cache of values by {@link CacheKey}, with the semantics of memcached: values are stored
 * serialized, so every read returns a copy; {@link #add(CacheKey, Object)} stores only when the key
 * has no value; entries expire after {@code memcached.expirationSeconds} (default one hour).
 * <p>
 * No memcached client library is on the class path, so the values are held on this node: in a
 * cluster each node has its own cache (see the notes of the platform area).
 */
@Service
@ParametersAreNonnullByDefault
public class MemcachedClientCache {

    private static final Logger LOG = LoggerFactory.getLogger(MemcachedClientCache.class);

    private static final String TEST_KEY = "heartbeat.test";

    private static final long TEST_TIMEOUT_SECONDS = 5L;

    private final Cache<String, byte[]> _cache;

    public MemcachedClientCache(@Value("${memcached.expirationSeconds:3600}") final long expirationSeconds,
            @Value("${memcached.maxElements:100000}") final long maxElements) {
        _cache = CacheBuilder.newBuilder()
                .expireAfterWrite(expirationSeconds, TimeUnit.SECONDS)
                .maximumSize(maxElements)
                .build();
    }

    /**
     * @return a copy of the value of the key, null if there is none
     */
    @CheckForNull
    public Object get(final CacheKey key) {
        final byte[] data = _cache.getIfPresent(key.asString());
        return data != null ? deserialize(key.asString(), data) : null;
    }

    /**
     * @return copies of the values of the keys that have one
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public <V> Map<CacheKey, V> getBulk(final List<CacheKey> keys) {
        final Map<CacheKey, V> result = new HashMap<>();
        for (final CacheKey key : keys) {
            final Object value = get(key);
            if (value != null) {
                result.put(key, (V) value);
            }
        }
        return result;
    }

    /**
     * Stores the value unless the key already has one.
     *
     * @return whether the value was stored; values that are not serializable are not stored
     */
    public boolean add(final CacheKey key, final Object value) {
        final byte[] data = serialize(key.asString(), value);
        return data != null && _cache.asMap().putIfAbsent(key.asString(), data) == null;
    }

    /**
     * Stores the value, replacing the value of the key.
     *
     * @return whether the value was stored; values that are not serializable are not stored
     */
    public boolean set(final CacheKey key, final Object value) {
        final byte[] data = serialize(key.asString(), value);
        if (data == null) {
            return false;
        }
        _cache.put(key.asString(), data);
        return true;
    }

    /**
     * @return whether the key had a value
     */
    public boolean delete(final CacheKey key) {
        return _cache.asMap().remove(key.asString()) != null;
    }

    /**
     * Removes all values.
     */
    public void flush() {
        _cache.invalidateAll();
    }

    /**
     * Writes a value, reads it back and removes it again.
     *
     * @throws ExecutionException if the value read differs or the cache fails
     * @throws TimeoutException if the round trip takes longer than 5 seconds
     */
    public void testCache() throws InterruptedException, ExecutionException, TimeoutException {
        final String value = UUID.randomUUID().toString();
        CompletableFuture.runAsync(() -> {
            final String key = TEST_KEY + "." + value;
            final byte[] data = serialize(key, value);
            if (data == null) {
                throw new IllegalStateException("Could not serialize the test value");
            }
            _cache.put(key, data);
            try {
                final byte[] read = _cache.getIfPresent(key);
                if (read == null || !value.equals(deserialize(key, read))) {
                    throw new IllegalStateException("The cache did not return the value written");
                }
            } finally {
                _cache.invalidate(key);
            }
        }).get(TEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    @CheckForNull
    private static byte[] serialize(final String key, final Object value) {
        if (!(value instanceof Serializable)) {
            LOG.warn("Value of {} is not serializable and is not cached: {}", key, value.getClass().getName());
            return null;
        }
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return bytes.toByteArray();
        } catch (final IOException e) {
            LOG.warn("Value of " + key + " could not be serialized and is not cached", e);
            return null;
        }
    }

    @CheckForNull
    private Object deserialize(final String key, final byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (final IOException | ClassNotFoundException e) {
            LOG.warn("Cached value of " + key + " could not be read and is removed", e);
            _cache.invalidate(key);
            return null;
        }
    }
}
