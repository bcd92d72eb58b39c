package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: the two persons became contacts. The acceptor is the person who accepted the
 * contact request (or whose activation restored the contact), the requester the other one.
 */
public class NewContactEvent implements ServerEvent {

    private final PersonId _acceptorId;
    private final PersonId _requesterId;

    /**
     * Unlike ProfileChangedEvent, null ids are not rejected here; acceptInvitation passes the
     * invitee as acceptor and the inviter as requester.
     */
    public NewContactEvent(@Nonnull final PersonId acceptorId, @Nonnull final PersonId requesterId) {
        _acceptorId = acceptorId;
        _requesterId = requesterId;
    }

    @Nonnull
    public PersonId getAcceptorId() {
        return _acceptorId;
    }

    @Nonnull
    public PersonId getRequesterId() {
        return _requesterId;
    }

    /**
     * @return the acceptor, see {@link #getAcceptorId()}
     */
    @Nonnull
    public PersonId getPersonId() {
        // getPersonId and getFriendId are aliases for acceptor and requester, giving the same
        // accessor names as RemoveContactEvent and NewContactRequestEvent.
        return _acceptorId;
    }

    /**
     * @return the requester, see {@link #getRequesterId()}
     */
    @Nonnull
    public PersonId getFriendId() {
        return _requesterId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("acceptorId", _acceptorId).add("requesterId", _requesterId).toString();
    }
}
