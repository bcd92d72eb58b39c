/*
 * Helpers for authentication failures: one marks an API response 401 Unauthorized, the other finds
 * the exception Spring Security stored for the last failed authentication.
 */
package de.braretix.auth;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.WebAttributes;

/**
 * Utility class related to authentication (that cannot be found in SecurityUtils or SecurityContextUtils).
 */
@ParametersAreNonnullByDefault
public class AuthenticationUtils
{
  /**
   * Handles failed authentications for API requests
   */
  public static void handleAuthenticationFailure(final HttpServletResponse response)
  {
    response.setStatus(HttpStatus.UNAUTHORIZED.value());
  }
  
  @CheckForNull
  public static AuthenticationException getAuthenticationException(final HttpServletRequest request)
  {
    // The request attribute is checked first, then the session. getSession(false) keeps the lookup
    // from creating a session, and null is returned when neither place holds an exception.
    AuthenticationException authError = (AuthenticationException) request.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
    if (authError != null)
    {
      return authError;
    }
    final HttpSession session = request.getSession(false);
    if (session == null)
    {
      return null;
    }
    return (AuthenticationException) session.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
  }
}
