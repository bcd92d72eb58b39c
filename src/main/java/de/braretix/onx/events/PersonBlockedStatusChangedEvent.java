/*
 * Immutable server event recording that a person's blocked flag changed, with the new state only
 * and not the old one. Unlike the person events built on AbstractPersonEvent, it implements
 * ServerEvent directly and keeps its own id field.
 */
package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a person was blocked or unblocked.
 */
@ParametersAreNonnullByDefault
public class PersonBlockedStatusChangedEvent implements ServerEvent {

    private final PersonId _personId;
    private final boolean _blocked;

    public PersonBlockedStatusChangedEvent(final PersonId personId, final boolean blocked) {
        _personId = personId;
        _blocked = blocked;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * True if the person is blocked now.
     */
    public boolean isBlocked() {
        return _blocked;
    }

    @Override
    public String toString() {
        // Produces text like PersonBlockedStatusChangedEvent{personId=..., blocked=true} for logs.
        return MoreObjects.toStringHelper(this).add("personId", _personId).add("blocked", _blocked).toString();
    }
}
