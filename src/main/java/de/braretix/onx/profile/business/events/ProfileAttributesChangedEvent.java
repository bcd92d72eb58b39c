package de.braretix.onx.profile.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.events.ProfileChangedEvent;

import javax.annotation.Nonnull;

/**
 * Server event: the profile attributes of a person changed. Being a {@link ProfileChangedEvent}, it
 * gets the profile reindexed for the search like every other change of the data shown on a profile.
 */
public class ProfileAttributesChangedEvent extends ProfileChangedEvent {

    public ProfileAttributesChangedEvent(@Nonnull final PersonId personId) {
        // ProfileServiceImpl posts it with the person id after attributes are saved, updated or
        // deleted.
        super(personId);
    }
}
