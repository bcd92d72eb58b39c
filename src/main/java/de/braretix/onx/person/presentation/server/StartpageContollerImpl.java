/*
 * Builds the start page model for the session user by handing the caller's authorization context
 * to StartpageService, which does all the work; no checks or transformations happen here.
 */
package de.braretix.onx.person.presentation.server;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.person.business.StartpageService;
import de.braretix.onx.person.presentation.shared.StartpageController;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StartpageContollerImpl implements StartpageController {

    @Autowired
    private StartpageService _startpageService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public StartpageModel startpageForPerson() {
        // No id parameter exists, so the start page is always built for the caller taken from the
        // session.
        return _startpageService.startpageForPerson(_authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }
}
