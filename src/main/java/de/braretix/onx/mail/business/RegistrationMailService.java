package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails a newly registered person, and a person who asked for a new password.
 */
@ParametersAreNonnullByDefault
public interface RegistrationMailService {

    /**
     * Welcomes the person with the link to set the password.
     *
     * @param resetPath path of the link to set the password below the application
     * @return true if the mail was sent
     */
    boolean sendSuccessfulRegistrationEmail(DBPerson person, String resetPath);

    /**
     * Sends the person the link to set a new password.
     *
     * @param resetPath path of the link to set the password below the application
     * @return true if the mail was sent
     */
    boolean sendPasswordResetEmail(DBPerson person, String resetPath);
}
