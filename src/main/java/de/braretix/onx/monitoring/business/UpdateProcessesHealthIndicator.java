/*
 * Health check that reports up only when the server version service says all update processes have
 * finished. An unfinished state and any exception both report down with the same message; only the
 * exception path logs a stack trace at debug level.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.server.business.JucoServerVersionService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

@Component(UpdateProcessesHealthIndicator.NAME)
@ParametersAreNonnullByDefault
public class UpdateProcessesHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "update-processes";

    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public UpdateProcessesHealthIndicator(final JucoServerVersionService jucoServerVersionService) {
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        try {
            final boolean ok = _jucoServerVersionService.getAllUpdateProcessesFinished();
            if (ok) {
                builder.up();
            } else {
                handleError(builder, NAME, "Heartbeat update processes failed");
            }
        } catch (Exception e) {
            // Catches every Exception, checked ones included, so no failure from the service
            // reaches AbstractHealthIndicator.
            handleError(builder, NAME, "Heartbeat update processes failed", e);
        }

    }
}
