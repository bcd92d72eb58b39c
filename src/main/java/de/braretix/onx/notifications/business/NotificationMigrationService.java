package de.braretix.onx.notifications.business;

/**
 * Moves the open notifications of the old notification center to the notification service.
 */
public interface NotificationMigrationService {

    /**
     * Starts the migration in the background, unless one is running.
     */
    void startMigrate();
}
