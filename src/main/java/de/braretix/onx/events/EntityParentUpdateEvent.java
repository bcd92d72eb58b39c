package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The parents of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityParentUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * Creates the event for an id; null stays null.
     */
    public static final Function<EntityId, EntityParentUpdateEvent> TO_ENTITY_PARENT_UPDATE_EVENT = input -> input == null ? null : new EntityParentUpdateEvent(input);

    /**
     * Only the changed entity is carried, not its old or new parents.
     */
    public EntityParentUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitEntityParent(this);
    }
}
