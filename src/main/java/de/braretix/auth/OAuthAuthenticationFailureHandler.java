/*
 * Stores the HTML-escaped username of a failed login in the session, then lets the parent handler
 * send the client to the failure URL given at construction.
 */
package de.braretix.auth;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;

import de.braretix.auth.controller.OAuthLoginController;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

@ParametersAreNonnullByDefault
public class OAuthAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler
{
  private static final String LAST_USERNAME_KEY = "LAST_USERNAME";
  
  public OAuthAuthenticationFailureHandler( final String failureUrl )
  {
    super.setDefaultFailureUrl( failureUrl );
  }

  @Override
  public void onAuthenticationFailure( final HttpServletRequest request, final HttpServletResponse response, final AuthenticationException exception )
          throws IOException, ServletException
  {
    // Store the username of the last failed login attempt
    final String lastUserName = HTMLUtil.htmlEscape( request.getParameter( OAuthLoginController.USERNAME_PARAMETER ) );
    HttpSession session = request.getSession( false );
    // An existing session is reused. A new one is created only when the parent's
    // allowSessionCreation setting permits it.
    if ( session != null || isAllowSessionCreation() )
    {
      request.getSession().setAttribute( LAST_USERNAME_KEY, lastUserName );
    }
    // Called last so the username is already stored when the parent redirects or forwards to the
    // failure URL.
    super.onAuthenticationFailure( request, response, exception );
  }
}
