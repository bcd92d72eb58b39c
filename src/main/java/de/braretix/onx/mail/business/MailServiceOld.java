package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails to the administrators.
 */
@ParametersAreNonnullByDefault
public interface MailServiceOld {

    /**
     * Tells the persons with the roles configured for blocked profiles that the person was blocked.
     */
    void sendReportBlockedUserMail(PersonId blockedPersonId);
}
