package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The data of a profile changed.
 */
@ParametersAreNonnullByDefault
public class PersonUpdateEvent extends UpdateEvent<ProfileId> {

    /**
     * Creates the event for an id; null stays null.
     */
    public static final Function<ProfileId, PersonUpdateEvent> FROM_PROFILE_ID = input -> input == null ? null : new PersonUpdateEvent(input);

    /**
     * FROM_PROFILE_ID maps a null id to null instead of building an event.
     */
    public PersonUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        // The id is the profile whose data changed.
        return visitor.visitPerson(this);
    }
}
