/*
 * Update event keyed by an entity id; accept hands it to visitEntityMember, so a visitor can tell
 * member changes from other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The members of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityMemberUpdateEvent extends UpdateEvent<EntityId> {

    public EntityMemberUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityMember(this);
    }
}
