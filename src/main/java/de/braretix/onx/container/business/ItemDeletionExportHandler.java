package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Publishes the deletion of items to the items topic once the deletion is committed.
 */
public interface ItemDeletionExportHandler extends DeletionHandler {
}
