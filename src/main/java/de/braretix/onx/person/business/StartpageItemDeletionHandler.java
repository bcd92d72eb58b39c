package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes what belongs to the start pages of deleted profiles.
 */
public interface StartpageItemDeletionHandler extends DeletionHandler {
}
