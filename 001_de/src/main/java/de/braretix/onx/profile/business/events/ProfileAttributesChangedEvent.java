package de.braretix.onx.profile.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: the profile attributes of a person changed.
 */
public class ProfileAttributesChangedEvent implements ServerEvent {

    private final PersonId _personId;

    public ProfileAttributesChangedEvent(@Nonnull final PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("personId", _personId).toString();
    }
}
