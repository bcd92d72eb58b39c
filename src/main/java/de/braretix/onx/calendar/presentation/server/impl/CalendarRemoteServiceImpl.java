/*
 * Server side of the calendar RPC service. Each method first resolves the current session's user
 * through SessionAuthorizationContextProvider, then calls CalendarFeedService with that user's id.
 * No method takes a user id from the client, so every operation applies to the caller's own feed
 * token.
 */
package de.braretix.onx.calendar.presentation.server.impl;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.calendar.business.CalendarFeedService;
import de.braretix.onx.calendar.presentation.shared.CalendarRemoteService;
import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CalendarRemoteServiceImpl implements CalendarRemoteService {

	@Autowired
	private CalendarFeedService _calendarFeedService;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Override
	public ICalAccessToken getICalAccessToken() {
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();
		// The service is asked by the session user's id, so the returned token belongs to whoever
		// is logged in.
		final ICalAccessToken iCalLink = _calendarFeedService.getICalAccessToken(authorizationContext.getUserId());
		return iCalLink;
	}

	@Override
	public void updateCalendarSyncStatus(final boolean isActive) {
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();
		// The client's flag is passed through unchanged as the token status for this user.
		_calendarFeedService.updateTokenStatus(authorizationContext.getUserId(), isActive);
	}

	@Override
	public ICalAccessToken resetICalLink() {
		final AuthorizationContext authorizationContext =
				_authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final PersonId personId = authorizationContext.getUserId();

		// The order matters: the token is read only after the invalidation, so the returned value
		// reflects the invalidated state and not the link being reset.
		_calendarFeedService.invalidateICalTokenForUser(personId);
		return _calendarFeedService.getICalAccessToken(personId);
	}

}
