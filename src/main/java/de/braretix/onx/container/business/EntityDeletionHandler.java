package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the entities of deleted tenants.
 */
public interface EntityDeletionHandler extends DeletionHandler {
}
