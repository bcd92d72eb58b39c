package de.braretix.onx.notifications.business;

import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads and writes the state of the notification migration.
 */
@ParametersAreNonnullByDefault
public interface NotificationReadWriteDataService {

    /**
     * The stored state; not running, with nothing migrated, if none is stored.
     */
    @Nonnull
    NotificationMigrationStatus getNotificationMigrationStatus();

    /**
     * Called after every notification handled; the stored cursor is where a later run resumes.
     */
    void setNotificationMigrationStatus(NotificationMigrationStatus status);
}
