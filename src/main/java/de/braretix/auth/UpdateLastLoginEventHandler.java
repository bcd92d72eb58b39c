/*
 * Listens for Spring Security's interactive authentication success events and republishes each one
 * on the application event bus as a person-authenticated event. Only authentications that resolve
 * to a person id are forwarded.
 */
package de.braretix.auth;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.events.PersonAuthenticatedEvent;
import de.braretix.onx.security.SecurityUtils;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UpdateLastLoginEventHandler
{
  @Autowired
  private JCEventBus _eventBus;

  /**
   * Spring publishes this event for interactive logins such as a form submission, not for every
   * authentication check. A filter that sets the context directly triggers nothing here unless it
   * publishes the event itself.
   */
  @EventListener
  public void onAuthenticationSuccess( final InteractiveAuthenticationSuccessEvent event )
  {
    Authentication authentication = event.getAuthentication();
    PersonId personId = SecurityUtils.getUserIdOrNull( authentication );
    if ( personId != null )
    {
      _eventBus.post( new PersonAuthenticatedEvent( personId ) );
    }
  }
}
