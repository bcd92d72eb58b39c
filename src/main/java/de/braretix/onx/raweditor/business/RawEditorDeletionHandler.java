package de.braretix.onx.raweditor.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the raw editors of deleted entities.
 */
public interface RawEditorDeletionHandler extends DeletionHandler {
}
