/*
 * Defines storage of calendar feed access tokens, one looked up either by the person it belongs to
 * or by the token string, plus insert, delete by person and switching the active flag. Both
 * lookups may return null when nothing matches.
 */
package de.braretix.onx.calendar.integration.persistence;

import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores the access tokens of the calendar feeds.
 */
@ParametersAreNonnullByDefault
public interface CalendarFeedDAO {

    @CheckForNull
    DBICalAccessToken getTokenByPersonId(PersonId personId);

    @CheckForNull
    DBICalAccessToken getTokenByToken(String token);

    int insertToken(DBICalAccessToken token);

    void deleteTokenByPersonId(PersonId personId);

    void updateTokenStatus(PersonId personId, boolean active);
}
