/*
 * Health check for the storage server: checkHealth signals failure by throwing, so a normal return
 * means up and any RuntimeException means down.
 */
package de.braretix.onx.monitoring.business;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

@Component(StorageHealthIndicator.NAME)
@ParametersAreNonnullByDefault
public class StorageHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "storage-server";

    private final StorageServerHelper _storageServerHelper;

    @Autowired
    public StorageHealthIndicator(final StorageServerHelper storageServerHelper) {
        _storageServerHelper = storageServerHelper;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        try {
            _storageServerHelper.checkHealth();
            // Reached only when checkHealth returned without throwing; it has no result value to
            // inspect.
            builder.up();
        } catch (RuntimeException e) {
            // The message goes to the error log and the health detail, and the exception only to
            // the debug log.
            handleError(builder, NAME, "error checking storage-server", e);
        }
    }
}
