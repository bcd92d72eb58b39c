/*
 * Specializes the merged event to entity ids: the constructor hands event types, queued row ids
 * and the entity id to VisibilityEvent, whose stored id getEntityId returns unchanged.
 */
package de.braretix.onx.visibility.business.impl;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The merged visibility events of an entity.
 */
public final class EntityVisibilityEvent extends VisibilityEvent<EntityId> {

    public EntityVisibilityEvent(@Nonnull final Set<VisibilityEventType> eventTypes,
            @Nonnull final Set<ItemVisibilityEventId> eventIds, @Nonnull final EntityId entityId) {
        super(eventTypes, eventIds, entityId);
    }

    @Nonnull
    public EntityId getEntityId() {
        return getItemId();
    }
}
