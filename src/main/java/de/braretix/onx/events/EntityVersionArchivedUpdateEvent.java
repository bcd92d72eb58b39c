/*
 * Update event keyed by an entity id; accept hands it to visitEntityVersionArchived, so visitors
 * handle an archived current version apart from other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The current version of an entity was archived.
 */
@ParametersAreNonnullByDefault
public class EntityVersionArchivedUpdateEvent extends UpdateEvent<EntityId> {

    public EntityVersionArchivedUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityVersionArchived(this);
    }
}
