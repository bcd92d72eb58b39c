/*
 * Groups several entity ids whose participant counts went down, so one posting can cover many
 * entities at once.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when participants left events, so persons on their waiting lists can move up.
 */
@ParametersAreNonnullByDefault
public class EntityParticipantCountDecreasedEvent implements ServerEvent {

    /**
     * Being a set, an id passed twice appears once. An empty set yields an event that names no
     * entity.
     */
    private final ImmutableSet<EntityId> _entityIds;

    public EntityParticipantCountDecreasedEvent(final ImmutableSet<EntityId> entityIds) {
        _entityIds = entityIds;
    }

    @Nonnull
    public ImmutableSet<EntityId> getEntityIds() {
        return _entityIds;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityIds", _entityIds)
            .toString();
    }
}
