package de.braretix.onx.security.service;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * An authentication provider of the platform: exchanges a token (a verified JWT, an external login
 * token) for the authentication of a person or client.
 */
public interface JustAuthenticationProvider extends AuthenticationProvider {
}
