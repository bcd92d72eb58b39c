package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the versions of deleted entities.
 */
public interface EntityVersionDeletionHandler extends DeletionHandler {
}
