package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;

/**
 * Creates the workstream messages about published entity versions.
 */
public interface EntityVersionPublishedStreamHandler extends WorkstreamMessageHandler<EntityVersionPublished> {
}
