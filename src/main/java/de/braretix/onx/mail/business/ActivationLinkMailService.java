package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails the link that activates a newly registered account.
 */
@ParametersAreNonnullByDefault
public interface ActivationLinkMailService {

    /**
     * @param activationLink path of the activation link below the application
     */
    void sendActivationLinkMail(DBPerson person, String activationLink);

    /**
     * Like {@link #sendActivationLinkMail(DBPerson, String)} for a person who registered to join
     * the entity.
     */
    void sendActivationLinkMail(DBPerson person, @Nullable DBEntity entity, String activationLink);
}
