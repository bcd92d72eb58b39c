package de.braretix.onx.mail.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails the link that confirms a new email address of a person to that address.
 */
@ParametersAreNonnullByDefault
public interface PersonActivateNewEmailMailService {

    /**
     * The method returns nothing, so a caller cannot tell whether the confirmation mail went out.
     */
    void sendNewmailActivationEmail(String newEmail, DBPerson person, AuthorizationCheckContextWithUserId authCtx);
}
