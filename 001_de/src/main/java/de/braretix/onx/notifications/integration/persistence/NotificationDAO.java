package de.braretix.onx.notifications.integration.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface NotificationDAO {
}
