/*
 * Immutable event naming two persons whose contact ended; the constructor stores both ids without
 * checks, and toString lists them.
 */
package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: the two persons are no longer contacts.
 */
public class RemoveContactEvent implements ServerEvent {

    private final PersonId _personId;
    private final PersonId _friendId;

    /**
     * PersonRolePublisherImpl withdraws the contact in both directions, so the order of the two
     * ids does not change what it publishes.
     */
    public RemoveContactEvent(@Nonnull final PersonId personId, @Nonnull final PersonId friendId) {
        _personId = personId;
        _friendId = friendId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public PersonId getFriendId() {
        return _friendId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("personId", _personId).add("friendId", _friendId).toString();
    }
}
