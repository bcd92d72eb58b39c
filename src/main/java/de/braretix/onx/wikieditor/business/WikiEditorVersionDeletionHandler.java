package de.braretix.onx.wikieditor.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the versions and the backup of deleted wiki editors.
 */
public interface WikiEditorVersionDeletionHandler extends DeletionHandler {
}
