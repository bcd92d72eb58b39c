/*
 * Supplies the application's CSRF token repository as a Spring bean that stores tokens in a
 * cookie.
 */
package de.braretix.onx.security.csrf;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRepository;

@Configuration
public class CsrfConfiguration
{
	public CsrfConfiguration()
	{
		// public constructor for spring
	}

	@Bean
	public CsrfTokenRepository csrfTokenRepository()
	{
		// Without HttpOnly, browser scripts can read the cookie and send the token back.
		return CookieCsrfTokenRepository.withHttpOnlyFalse();
	}
}
