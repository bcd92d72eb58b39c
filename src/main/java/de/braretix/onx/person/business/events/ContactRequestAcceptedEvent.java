package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: the invited person accepted a contact request.
 */
public class ContactRequestAcceptedEvent implements ServerEvent {

    private final PersonId _acceptorId;
    private final PersonId _requesterId;

    /**
     * @param acceptorId the invited person, who answered the request
     * @param requesterId the person who sent the request
     */
    public ContactRequestAcceptedEvent(@Nonnull final PersonId acceptorId, @Nonnull final PersonId requesterId) {
        // The acceptor comes first; FriendsServiceImpl passes invitee then inviter, the reverse of
        // its own parameter order, so keep the positions straight when constructing this event.
        _acceptorId = acceptorId;
        _requesterId = requesterId;
    }

    /**
     * @return the invited person, who answered the request
     */
    @Nonnull
    public PersonId getAcceptorId() {
        return _acceptorId;
    }

    /**
     * @return the person who sent the request
     */
    @Nonnull
    public PersonId getRequesterId() {
        return _requesterId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("acceptorId", _acceptorId).add("requesterId", _requesterId).toString();
    }
}
