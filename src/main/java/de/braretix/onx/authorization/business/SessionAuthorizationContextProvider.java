package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

/**
 * Provides {@link AuthorizationContext}s based on the current user in the session
 */
public interface SessionAuthorizationContextProvider {


    /**
     * Get an authorization context for the current user
     * 
     * @param request
     *            the http servlet request
     * 
     * @return an authorization context
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationContext getAuthorizationContextForCurrentUser(@Nonnull HttpServletRequest request)
            throws NotLoggedInException;
    
    /**
     * Get an authorization context for the current user
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationContext getAuthorizationContextForCurrentUser()
            throws NotLoggedInException;

    /**
     * Gets an {@link AuthorizationCheckContext}, either for the current logged in user, or for a not logged in
     * user.
     *
     * @return the user's check context (logged in or not)
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContext getAuthorizationCheckContextForLoggedInOrNotLoggedInUser();

}
