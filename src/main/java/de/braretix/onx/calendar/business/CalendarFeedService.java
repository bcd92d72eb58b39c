package de.braretix.onx.calendar.business;

import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityDetails;

import java.util.List;

/**
 * The calendar feeds (iCal) of the persons: their secret links and the events in them.
 */
public interface CalendarFeedService {

    ICalAccessToken getICalAccessToken(PersonId personId);

    void invalidateICalTokenForUser(PersonId personId);

    String getICS(String token);

    String createICS(PersonId personId,List<EntityDetails> events);

    /**
     * Switches the feed on or off while the person keeps the same token, unlike
     * invalidateICalTokenForUser.
     */
    void updateTokenStatus(PersonId personId, boolean active);
}
