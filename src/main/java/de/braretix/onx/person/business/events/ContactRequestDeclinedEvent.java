package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: the invited person declined a contact request.
 */
public class ContactRequestDeclinedEvent implements ServerEvent {

    private final PersonId _declinerId;
    private final PersonId _requesterId;

    /**
     * @param declinerId the invited person, who answered the request
     * @param requesterId the person who sent the request
     */
    public ContactRequestDeclinedEvent(@Nonnull final PersonId declinerId, @Nonnull final PersonId requesterId) {
        // The decliner comes first; declineInvitation passes the declining person then the
        // inviter, the reverse of its own parameter order, so keep the positions straight here.
        _declinerId = declinerId;
        _requesterId = requesterId;
    }

    /**
     * @return the invited person, who answered the request
     */
    @Nonnull
    public PersonId getDeclinerId() {
        return _declinerId;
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
        return MoreObjects.toStringHelper(this).add("declinerId", _declinerId).add("requesterId", _requesterId).toString();
    }
}
