package de.braretix.onx.person.business.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: a visible part of the name of a person changed.
 */
public class PersonNameChangedEvent extends ProfileChangedEvent {

    public PersonNameChangedEvent(@Nonnull final PersonId personId) {
        // Carries only the person id, not the old or the new name.
        super(personId);
    }
}
