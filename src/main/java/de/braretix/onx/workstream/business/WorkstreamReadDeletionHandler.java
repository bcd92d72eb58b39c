package de.braretix.onx.workstream.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes what the persons have read of the workstreams of deleted items.
 */
public interface WorkstreamReadDeletionHandler extends DeletionHandler {
}
