package de.braretix.notificationclient;

import de.braretix.notificationclient.model.Notification;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends notifications to the notification service.
 */
@ParametersAreNonnullByDefault
public interface NotificationProducer {

    /**
     * Sends the notification.
     *
     * @throws AssertionError if the notification is malformed (e.g. has no receivers)
     */
    void dispatchNotification(Notification notification);
}
