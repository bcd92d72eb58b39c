package de.braretix.onx.notifications.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface NotificationMigrationService {
}
