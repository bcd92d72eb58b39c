package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Server event: data shown on the profile of a person changed (by the person, an administrator or
 * an import).
 */
public abstract class ProfileChangedEvent implements ServerEvent {

    private final PersonId _personId;

    protected ProfileChangedEvent(@Nonnull final PersonId personId) {
        // Fails fast on a null id, so every subclass event always has a person id.
        _personId = Objects.requireNonNull(personId);
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public String toString() {
        // toStringHelper(this) uses the runtime class name, so subclasses without their own
        // toString still show their own name.
        return MoreObjects.toStringHelper(this).add("personId", _personId).toString();
    }
}
