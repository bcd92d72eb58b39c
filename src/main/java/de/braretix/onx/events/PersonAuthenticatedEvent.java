/*
 * Server event for a person's login; the constructor only passes the person id on to
 * AbstractPersonEvent and adds no fields.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a person logged in.
 */
@ParametersAreNonnullByDefault
public class PersonAuthenticatedEvent extends AbstractPersonEvent {

    public PersonAuthenticatedEvent(final PersonId personId) {
        super(personId);
    }
}
