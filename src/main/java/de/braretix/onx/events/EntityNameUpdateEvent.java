/*
 * Update event keyed by an entity id; accept hands it to visitEntityName, which tells a renamed
 * entity apart from other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The name of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityNameUpdateEvent extends UpdateEvent<EntityId> {

    public EntityNameUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityName(this);
    }
}
