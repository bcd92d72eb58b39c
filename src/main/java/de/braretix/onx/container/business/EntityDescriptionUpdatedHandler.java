package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;

/**
 * Creates the workstream messages about changed descriptions of entities.
 */
public interface EntityDescriptionUpdatedHandler extends WorkstreamMessageHandler<EntityDescriptionUpdated> {
}
