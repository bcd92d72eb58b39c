/*
 * Carries the entity a person asked to join and the requester. The later decision is reported by
 * EntityJoinRequestProcessedEvent, which adds the deciding administrator and the outcome.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a person asked to join an entity.
 */
@ParametersAreNonnullByDefault
public class NewEntityJoinRequestEvent implements ServerEvent {

    private final EntityId _entityId;
    private final PersonId _requesterId;

    /**
     * Both ids are stored as given; nothing here checks that the requester is not already a member
     * or has no pending request.
     */
    public NewEntityJoinRequestEvent(final EntityId entityId, final PersonId requesterId) {
        _entityId = entityId;
        _requesterId = requesterId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public PersonId getRequesterId() {
        return _requesterId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("requesterId", _requesterId)
            .toString();
    }
}
