/*
 * Base class for the application's health checks, giving them a shared way to log a failure and
 * mark the builder down with a message detail.
 */
package de.braretix.onx.monitoring.business;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

@ParametersAreNonnullByDefault
public abstract class ToroHealthIndicator extends AbstractHealthIndicator {

    private static final Logger LOG = LoggerFactory.getLogger(ToroHealthIndicator.class);

    void handleError(final Health.Builder builder, final String component, final String message) {
        LOG.error("{} health check failed! {}", component, message);
        builder.down()
               .withDetail("message", message);
    }

    /**
     * Keeps the stack trace out of the error log: only the message is logged at error level, and
     * the exception at debug level.
     */
    void handleError(final Health.Builder builder, final String component, final String message, final Throwable e) {
        LOG.error("{} health check failed! For more details check debug log. {}", component, message);
        LOG.debug("{} health check failed!", component, e);
        builder.down()
               .withDetail("message", message);
    }
}
