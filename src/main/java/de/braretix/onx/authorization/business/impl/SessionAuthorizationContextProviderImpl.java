/*
 * Builds authorization contexts for the user known to SecurityUtils, using the tenant, if any, and
 * the language of the request's resolved locale. If the underlying provider rejects that user with
 * PermissionDeniedException or NotLoggedInException, the request is logged out and a
 * NotLoggedInException is thrown instead. The no-argument variant takes the request from
 * ServletUtils. The check-context method gives the not-logged-in context to unauthenticated users
 * and to users whose context lookup fails.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;

import javax.servlet.http.HttpServletRequest;

import org.gwtwidgets.server.spring.ServletUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.LocaleResolver;

@Service("sessionAuthorizationContextProvider")
public class SessionAuthorizationContextProviderImpl
    implements SessionAuthorizationContextProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionAuthorizationContextProviderImpl.class);

    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private LocaleResolver _localeResolver;

    @Autowired
    private FrontendLoginService _loginService;


    @Override
    public AuthorizationContext getAuthorizationContextForCurrentUser(final HttpServletRequest request) {
        final PersonId personId = SecurityUtils.getNonnullUserId();

        // A missing tenant is passed on as null rather than failing here.
        final TenantId tenantId = SecurityUtils.getTenantId().orElse(null);

        // Only the language code is kept, so a German locale for Germany yields "de" and the
        // country is dropped.
        final String locale = _localeResolver.resolveLocale(request).getLanguage();
        try{
            return _authorizationContextProvider.getAuthorizationContext(personId, tenantId, locale);
        } catch (PermissionDeniedException | NotLoggedInException e) {
            // explicitly log out
            _loginService.logout(request, ServletUtils.getResponse());
            // The response comes from ServletUtils because only the request is a parameter; logout
            // runs before the throw so the rejected user leaves no login behind.
            LOGGER.warn("User {} not allowed to log in to tenant {}", personId, tenantId);
            // Both causes become NotLoggedInException, with the original kept as cause.
            throw new NotLoggedInException(e.getMessage(), e);
        }
    }

    @Override
    public AuthorizationContext getAuthorizationContextForCurrentUser() {
        return getAuthorizationContextForCurrentUser(ServletUtils.getRequest());
    }

    @Override
    public AuthorizationCheckContext getAuthorizationCheckContextForLoggedInOrNotLoggedInUser() {
        // Anonymous users return here before getNonnullUserId is ever reached.
        if (!SecurityUtils.isAuthenticatedUser()) {
            return _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
        }
        // A rejected authenticated user is logged out by the call below and then gets the
        // not-logged-in context instead of an exception.
        try {
            return getAuthorizationContextForCurrentUser();
        } catch (NotLoggedInException e) {
            // fall back to the context of a not logged in user
            return _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
        }
    }
}
