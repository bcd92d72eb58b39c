package de.braretix.onx.impersonation;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * Lets an administrator act as another user.
 */
public interface ImpersonationService {

    /**
     * personId is the user whose identity the administrator takes on.
     */
    String becomeUser(AuthorizationCheckContext authCtx, PersonId personId);
}
