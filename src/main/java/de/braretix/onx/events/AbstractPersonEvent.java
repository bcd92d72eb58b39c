package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base of the server events about one person; two events are equal when they are of the same class and
 * name the same person.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractPersonEvent implements ServerEvent {

    private final PersonId _personId;

    protected AbstractPersonEvent(final PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public boolean equals(final Object obj) {
        // The exact class must match, so a PersonDeactivatedEvent never equals a
        // PersonDeactivatedOrDeletedEvent for the same person.
        return obj != null && obj.getClass() == getClass() && Objects.equals(_personId, ((AbstractPersonEvent) obj)._personId);
    }

    @Override
    public int hashCode() {
        // The class is part of the hash to stay consistent with equals.
        return Objects.hash(getClass(), _personId);
    }

    @Override
    public String toString() {
        // toStringHelper uses the runtime class name, so subclasses print under their own names.
        return MoreObjects.toStringHelper(this).add("personId", _personId).toString();
    }
}
