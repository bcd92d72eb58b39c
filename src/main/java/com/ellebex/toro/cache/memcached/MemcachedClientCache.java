package com.ellebex.toro.cache.memcached;

import com.ellebex.toro.cache.CacheKey;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PreDestroy;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The cache shared by all server nodes: the memcached servers of {@code memcached.servers}. Values are
 * stored serialized, so every read returns a copy; {@link #add(CacheKey, Object)} stores only when the
 * key has no value; entries expire after {@code memcached.expirationSeconds} (default one hour).
 */
@Service
@ParametersAreNonnullByDefault
public class MemcachedClientCache {

    private static final Logger LOG = LoggerFactory.getLogger(MemcachedClientCache.class);

    private static final String TEST_KEY = "heartbeat.test";

    private static final long TEST_TIMEOUT_SECONDS = 5L;

    private final MemcachedClient _client;

    private final int _expirationSeconds;

    public MemcachedClientCache(@Value("${memcached.servers}") final String servers,
            @Value("${memcached.expirationSeconds:3600}") final int expirationSeconds) throws IOException {
        // The constructor opens connections to the "host:port" list, which is why it throws
        // IOException.
        _client = new MemcachedClient(AddrUtil.getAddresses(servers));
        _expirationSeconds = expirationSeconds;
    }

    @PreDestroy
    public void shutdown() {
        _client.shutdown();
    }

    /**
     * @return a copy of the value of the key, null if there is none
     */
    @CheckForNull
    public Object get(final CacheKey key) {
        return _client.get(key.asString());
    }

    /**
     * @return copies of the values of the keys that have one
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public <V> Map<CacheKey, V> getBulk(final Collection<CacheKey> keys) {
        final Map<String, CacheKey> byName = new HashMap<>();
        // Keys with the same string form collapse into one entry, and the last such key is the one
        // returned.
        keys.forEach(key -> byName.put(key.asString(), key));
        final Map<CacheKey, V> result = new HashMap<>();
        // Only keys the servers hold come back, so missing keys are absent from the result rather
        // than mapped to null.
        _client.getBulk(byName.keySet()).forEach((name, value) -> result.put(byName.get(name), (V) value));
        return result;
    }

    /**
     * Stores the value unless the key already has one.
     *
     * @return whether the value was stored; null and values that are not serializable are not stored
     */
    public boolean add(final CacheKey key, final Object value) {
        if (value == null) {
            return false;
        }
        if (!(value instanceof Serializable)) {
            LOG.warn("Value of {} is not serializable and is not cached: {}", key.asString(), value.getClass().getName());
            return false;
        }
        // Waits up to 5 seconds; a timeout or a failure is logged and reported as not stored.
        return await(_client.add(key.asString(), _expirationSeconds, value), key.asString());
    }

    /**
     * @return whether the key had a value
     */
    public boolean delete(final CacheKey key) {
        // False both when the key had no value and when the call failed or timed out.
        return await(_client.delete(key.asString()), key.asString());
    }

    /**
     * Removes all values.
     */
    public void flush() {
        // A failed or timed-out flush is only logged, never thrown.
        await(_client.flush(), "flush");
    }

    /**
     * Writes a value, reads it back and removes it again.
     *
     * @throws ExecutionException if the value read differs or the cache fails
     * @throws TimeoutException if the round trip takes longer than 5 seconds
     */
    public void testCache() throws InterruptedException, ExecutionException, TimeoutException {
        final String value = UUID.randomUUID().toString();
        // The random suffix keeps concurrent tests, on this or other nodes, from reading each
        // other's value.
        final String key = TEST_KEY + "." + value;
        try {
            // Each of the two calls waits up to 5 seconds on its own.
            if (!_client.set(key, _expirationSeconds, value).get(TEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new ExecutionException("The cache did not store the test value", null);
            }
            if (!value.equals(_client.asyncGet(key).get(TEST_TIMEOUT_SECONDS, TimeUnit.SECONDS))) {
                throw new ExecutionException("The cache did not return the value written", null);
            }
        } finally {
            // The delete is not awaited; if it fails, the key still expires after the expiration
            // time.
            _client.delete(key);
        }
    }

    /**
     * Every outcome becomes a boolean: false or null results, timeouts, failures and interrupts
     * all give false, and the interrupt status is restored.
     */
    private static boolean await(final java.util.concurrent.Future<Boolean> result, final String what) {
        try {
            return Boolean.TRUE.equals(result.get(TEST_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (final ExecutionException | TimeoutException e) {
            LOG.warn("memcached operation on " + what + " failed", e);
            return false;
        }
    }
}
