package de.braretix.onx.workstream.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

/**
 * Provides the workstream messages as items.
 */
public interface WorkstreamMessageItemHandler extends ItemHandler<WorkstreamMessageId, WorkstreamItem> {
}
