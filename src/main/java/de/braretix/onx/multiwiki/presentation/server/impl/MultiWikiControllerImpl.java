/*
 * Server side of the multi-wiki RPC. Each call first takes the authorization context of the
 * session's current user and passes it with the request to MultiWikiService. The service's
 * InvalidIDException is turned into an InvalidIdServiceException, which is returned to the client.
 * A save is followed by a fresh load, so the caller receives the wiki as stored.
 */
package de.braretix.onx.multiwiki.presentation.server.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiController;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiControllerImpl implements MultiWikiController {

	@Autowired
	private MultiWikiService _multiWikiService;

	@Autowired
	private SessionAuthorizationContextProvider _sessionAuthorizationContextProvider;

	@Override
	public MultiWikiClientModel loadCurrentWiki(final MultiWikiId wikiId, final String viewAsMemberOfRole)
			throws ServiceException {
		// The context is looked up on each call from the session, so the single Spring bean can
		// serve every user.
		final AuthorizationContext currentUserAuthCtx = _sessionAuthorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		try {
			return _multiWikiService.getCurrentWiki(wikiId, viewAsMemberOfRole, currentUserAuthCtx);
		} catch (final InvalidIDException e) {
			throw new InvalidIdServiceException(e.getMessage());
		} catch (final ServiceException e) {
			// Rethrown as a new ServiceException that carries only the message.
			throw new ServiceException(e.getMessage());
		}
	}

	@Override
	public MultiWikiClientModel saveMultiWiki(final MultiWikiId wikiId, final MultiWikiVersionId currentVersion,
			final ImmutableList<MultiWikiSectionEditModel> sections) {
		final AuthorizationContext auth = _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();

		try {
			_multiWikiService.saveMultiWiki(wikiId, currentVersion, sections, auth);
			// Reloads with no view-as role, so the result shows the just-saved wiki as the current
			// user sees it.
			return _multiWikiService.getCurrentWiki(wikiId, null, auth);
		} catch (final InvalidIDException e) {
			throw new InvalidIdServiceException(e.getMessage());
		}
	}
}
