/*
 * Server event that carries only the id of an activated person, handed unchanged to the
 * AbstractPersonEvent constructor.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a person was activated.
 */
@ParametersAreNonnullByDefault
public class PersonActivatedEvent extends AbstractPersonEvent {

    public PersonActivatedEvent(final PersonId personId) {
        super(personId);
    }
}
