/*
 * Update event keyed by an entity id; accept hands it to visitEntityAdmin, which keeps it apart
 * from the other events that share this id type.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The admin of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityAdminUpdateEvent extends UpdateEvent<EntityId> {

    public EntityAdminUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityAdmin(this);
    }
}
