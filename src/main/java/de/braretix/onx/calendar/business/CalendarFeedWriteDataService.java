package de.braretix.onx.calendar.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Writes the access tokens of the calendar feeds.
 */
@ParametersAreNonnullByDefault
public interface CalendarFeedWriteDataService {

    /**
     * Stores a new, inactive token for the person.
     *
     * @return the number of stored rows, 1 on success
     */
    int createICalAccessToken(String token, PersonId personId);

    /**
     * Deletes the token of the person, so a new one is created when it is asked for.
     */
    void invalidateICalAccessToken(PersonId personId);

    /**
     * Switches the feed of the person on or off.
     */
    void updateTokenStatus(PersonId personId, boolean active);
}
