package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;

/**
 * Creates the workstream messages about new members of entities.
 */
public interface EntityNewMembershipHandler extends WorkstreamMessageHandler<EntityNewMembership> {
}
