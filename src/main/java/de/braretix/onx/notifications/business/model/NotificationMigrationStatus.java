/*
 * Immutable state of the notification migration, passed between the data service and the DAO. The
 * start date is copied both on the way in and on the way out, so no Date held outside can change
 * it.
 */
package de.braretix.onx.notifications.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.notifications.shared.model.NotificationId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * State of the notification migration: whether it runs, the last migrated notification and when
 * the run started.
 */
public class NotificationMigrationStatus {

    private final boolean _running;
    private final NotificationId _lastMigratedNotificationId;
    private final Date _migrationStartAt;

    public NotificationMigrationStatus(final boolean running, @Nullable final NotificationId lastMigratedNotificationId,
            @Nullable final Date migrationStartAt) {
        _running = running;
        _lastMigratedNotificationId = lastMigratedNotificationId;
        // Null stays null; otherwise a new Date with the same milliseconds is made, e.g. 1000 ms
        // in a separate object.
        _migrationStartAt = migrationStartAt == null ? null : new Date(migrationStartAt.getTime());
    }

    public boolean isRunning() {
        return _running;
    }

    /**
     * Null before the first notification was migrated.
     */
    @CheckForNull
    public NotificationId getLastMigratedNotificationId() {
        return _lastMigratedNotificationId;
    }

    @CheckForNull
    public Date getMigrationStartAt() {
        // Each call returns a new copy, so two calls give equal but distinct objects.
        return _migrationStartAt == null ? null : new Date(_migrationStartAt.getTime());
    }

    @Override
    public String toString() {
        // Reads the field directly; formatting the Date does not change it, so no copy is needed.
        return MoreObjects.toStringHelper(this).add("running", _running)
                .add("lastMigratedNotificationId", _lastMigratedNotificationId)
                .add("migrationStartAt", _migrationStartAt).toString();
    }
}
