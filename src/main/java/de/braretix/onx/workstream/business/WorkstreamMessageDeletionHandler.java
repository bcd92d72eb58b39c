package de.braretix.onx.workstream.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the workstream messages of deleted items and the messages that refer to them.
 */
public interface WorkstreamMessageDeletionHandler extends DeletionHandler {
}
