package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails a newly registered person.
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
}
