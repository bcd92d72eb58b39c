package de.braretix.onx.person.business.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Server event: the data of a person was changed by an import.
 */
public class PersonDataChangedEventByImport extends ProfileChangedEvent {

    public PersonDataChangedEventByImport(@Nonnull final PersonId personId) {
        // Carries only the person id, without the before and after data of the user variant.
        super(personId);
    }
}
