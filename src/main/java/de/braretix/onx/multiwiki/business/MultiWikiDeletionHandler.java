package de.braretix.onx.multiwiki.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the multi wikis of deleted entities.
 */
public interface MultiWikiDeletionHandler extends DeletionHandler {
}
