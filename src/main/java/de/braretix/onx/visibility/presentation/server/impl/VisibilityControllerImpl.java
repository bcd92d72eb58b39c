/*
 * Server side of the visibility RPC: a Spring service that, on updateAll, resolves the
 * authorization context of the current session user and hands it to VisibilityService, which does
 * the update under that context.
 */
package de.braretix.onx.visibility.presentation.server.impl;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.visibility.business.VisibilityService;
import de.braretix.onx.visibility.presentation.shared.VisibilityController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VisibilityControllerImpl implements VisibilityController {

    @Autowired
    private VisibilityService _visibilityService;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Override
    public void updateAll() {
        _visibilityService.updateAll(_authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }
}
