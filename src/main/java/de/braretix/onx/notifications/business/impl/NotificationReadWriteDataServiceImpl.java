/*
 * Spring service that passes the migration state through to the NotificationDAO and fills in a
 * default when nothing is stored, so getNotificationMigrationStatus never returns null.
 */
package de.braretix.onx.notifications.business.impl;

import de.braretix.onx.notifications.business.NotificationReadWriteDataService;
import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.NotificationDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the state of the notification migration in the database.
 */
@Service
@ParametersAreNonnullByDefault
public class NotificationReadWriteDataServiceImpl implements NotificationReadWriteDataService {

    private final NotificationDAO _notificationDAO;

    @Autowired
    public NotificationReadWriteDataServiceImpl(final NotificationDAO notificationDAO) {
        _notificationDAO = notificationDAO;
    }

    @Override
    public NotificationMigrationStatus getNotificationMigrationStatus() {
        final NotificationMigrationStatus status = _notificationDAO.getNotificationMigrationStatus();
        // The default is not running, with no last migrated id and no start time; it is returned
        // but not saved.
        return status != null ? status : new NotificationMigrationStatus(false, null, null);
    }

    @Override
    public void setNotificationMigrationStatus(final NotificationMigrationStatus status) {
        // Written through unchanged; the DAO chooses between updating and inserting the row.
        _notificationDAO.setNotificationMigrationStatus(status);
    }
}
