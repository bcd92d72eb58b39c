package de.braretix.onx.calendar.business;

import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads the access tokens of the calendar feeds.
 */
@ParametersAreNonnullByDefault
public interface CalendarFeedReadDataService {

    /**
     * @return the token of the person, null if the person has none
     */
    @CheckForNull
    DBICalAccessToken getTokenByPersonId(PersonId personId);

    /**
     * @return the stored token (with its person), null if there is no such token
     */
    @CheckForNull
    DBICalAccessToken getPersonIdByToken(String token);
}
