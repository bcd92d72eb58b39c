package de.braretix.onx.multiwiki.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the versions and sections of deleted multi wikis.
 */
public interface MultiWikiVersionDeletionHandler extends DeletionHandler {
}
