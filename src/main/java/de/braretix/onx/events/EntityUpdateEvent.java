/*
 * Update event for a changed entity, keyed by its id and handed by accept to visitEntity.
 * FROM_ENTITY_ID turns an id into its event and a null id into null, for use wherever a Guava
 * Function is expected.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * Creates the event for an id; null stays null.
     */
    public static final Function<EntityId, EntityUpdateEvent> FROM_ENTITY_ID = input -> input == null ? null : new EntityUpdateEvent(input);

    public EntityUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntity(this);
    }
}
