package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;

/**
 * Creates the workstream messages about entities that got new parents.
 */
public interface EntityParentsChangedStreamHandler extends WorkstreamMessageHandler<EntityParentsChanged> {
}
