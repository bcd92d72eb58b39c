/*
 * Update event keyed by an entity id; accept hands it to visitEntityVisibilities, which separates
 * changed visibilities from the other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The visibilities of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityVisibilitiesUpdateEvent extends UpdateEvent<EntityId> {

    public EntityVisibilitiesUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityVisibilities(this);
    }
}
