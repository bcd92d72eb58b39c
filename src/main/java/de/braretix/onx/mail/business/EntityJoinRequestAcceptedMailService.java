package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Tells a person that an admin accepted the request to join an entity.
 */
@ParametersAreNonnullByDefault
public interface EntityJoinRequestAcceptedMailService {

    void sendJoinRequestAcceptedMail(DBPerson admin, DBPerson requester, DBEntity entity);
}
