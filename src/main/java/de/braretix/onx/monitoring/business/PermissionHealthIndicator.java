/*
 * Health check that reports up when the permission service heartbeat returns true and down with a
 * message when it returns false.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.permission.client.rest.PermissionRequestConnector;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

@Component(PermissionHealthIndicator.NAME)
@ParametersAreNonnullByDefault
public class PermissionHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "permission";

    private final PermissionRequestConnector _permissionRequestConnector;

    @Autowired
    public PermissionHealthIndicator(final PermissionRequestConnector permissionRequestConnector) {
        _permissionRequestConnector = permissionRequestConnector;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        // There is no try block, so an exception from the heartbeat call is left to
        // AbstractHealthIndicator, which reports down with that exception.
        boolean ok = _permissionRequestConnector.heartbeat();
        if (ok) {
            builder.up();
        } else {
            handleError(builder, NAME, "permission heartbeat failed");
        }
    }
}
