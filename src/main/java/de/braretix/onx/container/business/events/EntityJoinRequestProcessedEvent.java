/*
 * Carries the outcome of a join request for one entity: which entity, who asked, which
 * administrator decided, whether the request was accepted, and whether a mail notification should
 * go out. All five values are set once in the constructor into final fields and read back through
 * getters. Nothing is validated or derived, so consumers interpret the two flags themselves.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when an administrator accepted or declined the request of a person to join an entity.
 */
@ParametersAreNonnullByDefault
public class EntityJoinRequestProcessedEvent implements ServerEvent {

    private final EntityId _entityId;
    private final PersonId _requesterId;
    private final PersonId _adminId;
    private final boolean _accepted;
    private final boolean _sendMailNotification;

    /**
     * Argument order matters here. requesterId comes before adminId, and both are PersonId, so
     * swapping them still compiles but credits the decision to the wrong person.
     */
    public EntityJoinRequestProcessedEvent(final EntityId entityId, final PersonId requesterId, final PersonId adminId, final boolean accepted, final boolean sendMailNotification) {
        _entityId = entityId;
        _requesterId = requesterId;
        _adminId = adminId;
        _accepted = accepted;
        _sendMailNotification = sendMailNotification;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public PersonId getRequesterId() {
        return _requesterId;
    }

    @Nonnull
    public PersonId getAdminId() {
        return _adminId;
    }

    /**
     * false means the request was declined; a boolean leaves no third state.
     */
    public boolean isAccepted() {
        return _accepted;
    }

    public boolean isSendMailNotification() {
        return _sendMailNotification;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("requesterId", _requesterId)
            .add("adminId", _adminId)
            .add("accepted", _accepted)
            .add("sendMailNotification", _sendMailNotification)
            .toString();
    }
}
