/*
 * Health check that asks the EhCache heartbeat service whether the cache is alive and reports up
 * or down under the bean name eh-cache.
 */
package de.braretix.onx.monitoring.business;

import com.ellebex.toro.cache.ehcache.EhCacheHeartbeatService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

@Component(EhCacheHealthIndicator.NAME)
@ParametersAreNonnullByDefault
public class EhCacheHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "eh-cache";

    private final EhCacheHeartbeatService _ehCacheHeartbeatService;

    @Autowired
    public EhCacheHealthIndicator(final EhCacheHeartbeatService ehCacheHeartbeatService) {
        _ehCacheHeartbeatService = ehCacheHeartbeatService;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        try {
            boolean ok = _ehCacheHeartbeatService.isAlive();
            if (ok) {
                builder.up();
            } else {
                // A false heartbeat marks the component down with a message but no exception
                // detail.
                handleError(builder, NAME, "error checking ehcache");
            }
        } catch (RuntimeException e) {
            // Runtime failures of the heartbeat call produce the same down status, with the
            // exception sent to the debug log.
            handleError(builder, NAME, "error checking ehcache", e);
        }
    }

}
