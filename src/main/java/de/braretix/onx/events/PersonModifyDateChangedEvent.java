package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: the modify date of a person changed.
 */
@ParametersAreNonnullByDefault
public class PersonModifyDateChangedEvent extends AbstractPersonEvent {

    /**
     * A server event keyed by PersonId, unlike PersonModifyDateUpdateEvent, which is keyed by
     * ProfileId.
     */
    public PersonModifyDateChangedEvent(final PersonId personId) {
        super(personId);
    }
}
