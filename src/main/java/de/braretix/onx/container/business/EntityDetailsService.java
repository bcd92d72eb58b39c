package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;

/**
 * The details of an entity as its detail view shows them.
 */
public interface EntityDetailsService {

    /**
     * The checked EntityDetailsNotVisibleException forces callers to handle the case where the
     * authorization does not allow showing the details.
     */
    EntityDetails getDetailsById(EntityId id, AuthorizationContext auth) throws EntityDetailsNotVisibleException;
}
