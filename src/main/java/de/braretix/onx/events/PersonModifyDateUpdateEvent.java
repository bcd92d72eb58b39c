/*
 * Queued update event for a profile whose modify date changed; accept dispatches to
 * visitPersonModifyDate, apart from PersonUpdateEvent's visitPerson.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The modify date of a profile changed.
 */
@ParametersAreNonnullByDefault
public class PersonModifyDateUpdateEvent extends UpdateEvent<ProfileId> {

    public PersonModifyDateUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitPersonModifyDate(this);
    }
}
