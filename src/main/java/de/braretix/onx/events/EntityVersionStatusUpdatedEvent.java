/*
 * Update event keyed by an entity id; accept hands it to visitEntityVersionStatusUpdated, so
 * visitors handle a version status change apart from other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The status of an entity version changed.
 */
@ParametersAreNonnullByDefault
public class EntityVersionStatusUpdatedEvent extends UpdateEvent<EntityId> {

    public EntityVersionStatusUpdatedEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityVersionStatusUpdated(this);
    }
}
