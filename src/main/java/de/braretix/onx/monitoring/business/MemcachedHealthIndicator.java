/*
 * Health check that sends a test request through the memcached client and reports up if it returns
 * normally. Each of the call's three checked failures (interruption, execution failure and
 * timeout) marks the component down with its own message and logs the exception at debug level.
 */
package de.braretix.onx.monitoring.business;

import com.ellebex.toro.cache.memcached.MemcachedClientCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

@Component(MemcachedHealthIndicator.NAME)
@ParametersAreNonnullByDefault
public class MemcachedHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "memcached";

    private final MemcachedClientCache _memcachedClient;

    @Autowired
    public MemcachedHealthIndicator(final MemcachedClientCache memcachedClient) {
        _memcachedClient = memcachedClient;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        // Only the three checked exceptions of testCache are caught; runtime failures reach
        // AbstractHealthIndicator, which also reports down.
        try {
            _memcachedClient.testCache();
            builder.up();
        } catch (InterruptedException e) {
            String message = "Cache request failed due to thread interruption";
            handleError(builder, NAME, message, e);
        } catch (ExecutionException e) {
            String message = "Cache request failed due to execution";
            handleError(builder, NAME, message, e);
        } catch (TimeoutException e) {
            String message = "Cache request failed due to timeout";
            handleError(builder, NAME, message, e);
        }
    }
}
