package de.braretix.onx.wikieditor.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the wiki editors of deleted items.
 */
public interface WikiEditorDeletionHandler extends DeletionHandler {
}
