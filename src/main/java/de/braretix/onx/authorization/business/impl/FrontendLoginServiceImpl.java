/*
 * Provides logout for web requests and for a person's mobile devices. Request logout is passed to
 * the servlet container and its failure is only logged. Mobile logout first checks, in the
 * caller's authorization context, the account-settings permission on the person's profile, then
 * delegates to MobileLogoutService.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.security.service.MobileLogoutService;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FrontendLoginServiceImpl
    implements FrontendLoginService {

    private static final Logger LOG = LoggerFactory.getLogger(FrontendLoginServiceImpl.class);

    private final MobileLogoutService _mobileLogoutService;

    @Autowired
    @ParametersAreNonnullByDefault
    public FrontendLoginServiceImpl(
        final MobileLogoutService mobileLogoutService) {
        _mobileLogoutService = mobileLogoutService;
    }

    @Override
    public void logout(final HttpServletRequest request, final HttpServletResponse response) {
        try {
            // A ServletException is only logged, not rethrown, so callers go on as if the logout
            // had succeeded.
            request.logout();
        } catch (final ServletException e) {
            LOG.error("error occurred while logging out", e);
        }
    }


    @Override
    public void loggedOutFromAllMobileDevices(final PersonId personId,
        final AuthorizationCheckContext authContext) throws ServiceException {
        // Checking first means that, if the check throws, no device is logged out.
        authContext.check(personId.asProfileId(), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
        _mobileLogoutService.logoutFromMobileDevices(personId);
    }
}
