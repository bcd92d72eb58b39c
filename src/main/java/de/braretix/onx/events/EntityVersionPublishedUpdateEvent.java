/*
 * Update event keyed by an entity id; accept hands it to visitEntityVersionPublished, so visitors
 * handle a newly published version apart from other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A version of an entity was published.
 */
@ParametersAreNonnullByDefault
public class EntityVersionPublishedUpdateEvent extends UpdateEvent<EntityId> {

    public EntityVersionPublishedUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityVersionPublished(this);
    }
}
