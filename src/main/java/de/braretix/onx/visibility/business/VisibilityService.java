package de.braretix.onx.visibility.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;

/**
 * The administration of the visibility index: who may see which item.
 */
public interface VisibilityService {

    /**
     * Recomputes the visibilities of all items; needs the right to reindex.
     */
    void updateAll(AuthorizationCheckContext authorizationContext);

    /**
     * @return the number of visibility events still waiting to be processed
     */
    long getQueueSize();
}
