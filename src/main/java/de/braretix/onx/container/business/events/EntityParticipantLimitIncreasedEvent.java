package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the participant limit of an event was raised, so persons on its waiting list can move up.
 */
@ParametersAreNonnullByDefault
public class EntityParticipantLimitIncreasedEvent implements ServerEvent {

    /**
     * One entity per event. Neither the old nor the new limit is carried, so receivers must read
     * the current limit.
     */
    private final EntityId _entityId;

    public EntityParticipantLimitIncreasedEvent(final EntityId entityId) {
        _entityId = entityId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .toString();
    }
}
