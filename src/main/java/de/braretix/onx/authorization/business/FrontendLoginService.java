package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logout the currently logged-in user.
 */
@ParametersAreNonnullByDefault
public interface FrontendLoginService {

    /**
     * Logs out the current user
     */
    void logout(final HttpServletRequest request, final HttpServletResponse response);

    /**
     * Log out all mobile devices of the given person
     * 
     * @param personId
     *            Id of the person for which all mobile devices shall be logged out
     */
    void loggedOutFromAllMobileDevices(PersonId personId, AuthorizationCheckContext authContext)
            throws ServiceException;


}
