/*
 * Enables Spring web security and registers two beans: a remember-me filter built from the JWT
 * cookie manager, and an authentication details source built from the trusted device cookie
 * service. Spring injects each collaborator from the application context, so both must exist there
 * as beans.
 */
package de.braretix.auth;

import de.braretix.onx.security.jwt.JwtCookieManager;
import de.braretix.onx.security.service.impl.JustAuthenticationDetailsSource;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceCookieService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;

@Configuration
@EnableWebSecurity
@ParametersAreNonnullByDefault
public class ToroSecurityConfiguration
{
  @Nonnull
  @Bean
  public JustIdCookieOnRememberMeFilter justIdCookieRememberMeFilter( final JwtCookieManager jwtCookieManager ) {
    return new JustIdCookieOnRememberMeFilter( jwtCookieManager );
  }
  
  @Nonnull
  @Bean
  public JustAuthenticationDetailsSource justAuthenticationDetailsSource( final TrustedDeviceCookieService trustedDeviceCookieService )
  {
    return new JustAuthenticationDetailsSource( trustedDeviceCookieService );
  }
}
