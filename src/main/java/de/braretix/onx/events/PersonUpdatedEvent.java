package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: the data of a person changed.
 */
@ParametersAreNonnullByDefault
public class PersonUpdatedEvent extends AbstractPersonEvent {

    /**
     * Equality comes from AbstractPersonEvent: same class and same person.
     */
    public PersonUpdatedEvent(final PersonId personId) {
        super(personId);
    }
}
