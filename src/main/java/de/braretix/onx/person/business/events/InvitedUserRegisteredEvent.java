/*
 * Immutable event holding the registered person's id and the ids of the persons who had invited
 * him. The getters hand out the stored values, and toString lists both.
 */
package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Server event: an invited person registered; the persons who invited him are told.
 */
public class InvitedUserRegisteredEvent implements ServerEvent {

    private final PersonId _invitedUserId;
    private final ImmutableSet<PersonId> _inviterIds;

    public InvitedUserRegisteredEvent(@Nonnull final PersonId invitedUserId, @Nonnull final Set<PersonId> inviterIds) {
        _invitedUserId = invitedUserId;
        // Copies the inviter set into an ImmutableSet, so later changes to the caller's set do not
        // reach the event. A null set or a null element makes the copy throw.
        _inviterIds = ImmutableSet.copyOf(inviterIds);
    }

    @Nonnull
    public PersonId getInvitedUserId() {
        return _invitedUserId;
    }

    @Nonnull
    public ImmutableSet<PersonId> getInviterIds() {
        return _inviterIds;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("invitedUserId", _invitedUserId).add("inviterIds", _inviterIds).toString();
    }
}
