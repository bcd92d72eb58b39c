package de.braretix.onx.monitoring.business;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

/**
 * Remembers whether the last run of the import queue failed and reports it as health: down until a
 * later run succeeds.
 */
@Component(ImportQueueStatusFlag.NAME)
@ParametersAreNonnullByDefault
public class ImportQueueStatusFlag extends ToroHealthIndicator {

    public static final String NAME = "import-queue";

    /**
     * Volatile so that a value set on one thread is seen by the health check on another. It stays
     * set until setFailed(false) is called.
     */
    private volatile boolean _failed;

    public void setFailed(final boolean failed) {
        _failed = failed;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        if (_failed) {
            handleError(builder, NAME, "The last run of the import queue failed");
        } else {
            builder.up();
        }
    }
}
