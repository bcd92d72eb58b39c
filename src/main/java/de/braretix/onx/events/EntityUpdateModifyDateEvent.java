/*
 * Update event keyed by an entity id; accept hands it to visitEntityModifyDate, which separates a
 * changed modify date from other entity events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The modify date of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityUpdateModifyDateEvent extends UpdateEvent<EntityId> {

    public EntityUpdateModifyDateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityModifyDate(this);
    }
}
