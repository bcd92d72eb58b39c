/*
 * Server event for a deactivated person; it is also a PersonDeactivatedOrDeletedEvent, so code
 * checking for that type matches it.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a person was deactivated.
 */
@ParametersAreNonnullByDefault
public class PersonDeactivatedEvent extends PersonDeactivatedOrDeletedEvent {

    public PersonDeactivatedEvent(final PersonId personId) {
        super(personId);
    }
}
