package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a person was deactivated or deleted.
 */
@ParametersAreNonnullByDefault
public class PersonDeactivatedOrDeletedEvent extends AbstractPersonEvent {

    /**
     * A PersonDeactivatedEvent is also an instance of this class.
     */
    public PersonDeactivatedOrDeletedEvent(final PersonId personId) {
        super(personId);
    }
}
