/*
 * Contract for mailing one person a single notification delivered by the notification client.
 */
package de.braretix.onx.mail.business;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails notifications of the notification service.
 */
@ParametersAreNonnullByDefault
public interface NotificationMailService {

    void sendNotificationEmail(NotificationMail notificationMail, DBPerson receiver);
}
