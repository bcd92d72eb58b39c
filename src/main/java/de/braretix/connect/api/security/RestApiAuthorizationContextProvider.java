package de.braretix.connect.api.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

/**
 * Provides the authorization contexts for REST API requests, based on the user authenticated for
 * the request (session, JWT or OAuth token).
 */
@ParametersAreNonnullByDefault
public interface RestApiAuthorizationContextProvider {

  /**
   * Gets the authorization context of the user authenticated for the given request.
   *
   * @throws NotLoggedInException if no user is authenticated, or the user may not use the tenant
   *     of the authentication
   */
  @CheckReturnValue
  @Nonnull
  AuthorizationContext getAuthorizationContext(HttpServletRequest request) throws NotLoggedInException;

  /**
   * Gets the check context of the user authenticated for the given request, or the context of a
   * not logged in user when there is none.
   */
  @CheckReturnValue
  @Nonnull
  AuthorizationCheckContext getAuthorizationCheckContext(HttpServletRequest request);
}
