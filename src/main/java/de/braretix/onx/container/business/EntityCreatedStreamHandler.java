package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;

/**
 * Creates the workstream messages about new entities.
 */
public interface EntityCreatedStreamHandler extends WorkstreamMessageHandler<EntityCreated> {
}
