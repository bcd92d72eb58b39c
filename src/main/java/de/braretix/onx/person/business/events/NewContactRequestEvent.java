/*
 * Immutable event object that carries a contact request from one person to another, with an
 * optional message. It is built once and only read through its getters. toString shows the two
 * person ids only.
 */
package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server event: a person asked another person to become contacts.
 */
public class NewContactRequestEvent implements ServerEvent {

    private final PersonId _personId;
    private final PersonId _friendId;
    /**
     * May be null when the request was sent without a message; getInvitationMessage then returns
     * null.
     */
    private final String _invitationMessage;

    /**
     * @param personId the person who sends the request
     * @param friendId the invited person
     */
    public NewContactRequestEvent(@Nonnull final PersonId personId, @Nonnull final PersonId friendId,
            @Nullable final String invitationMessage) {
        _personId = personId;
        _friendId = friendId;
        _invitationMessage = invitationMessage;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public PersonId getFriendId() {
        return _friendId;
    }

    @CheckForNull
    public String getInvitationMessage() {
        return _invitationMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("personId", _personId).add("friendId", _friendId).toString();
    }
}
