package de.braretix.onx.security.model;

import java.util.Collections;

import javax.annotation.Nonnull;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A login request with a JWT issued by an external login service; not authenticated until the
 * token is verified.
 */
public class ExternalLoginAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String _token;

    public ExternalLoginAuthenticationToken(@Nonnull final String token) {
        // The token has no authorities, because nothing is known about the person until the JWT is
        // verified.
        super(Collections.emptyList());
        _token = token;
        // Stays unauthenticated. Only a provider that verifies the JWT may produce an
        // authenticated token.
        setAuthenticated(false);
    }

    /**
     * @return the JWT
     */
    @Nonnull
    public String getToken() {
        return _token;
    }

    @Override
    public Object getCredentials() {
        // The JWT is both credential and principal, since the user is unknown before verification.
        return _token;
    }

    @Override
    public Object getPrincipal() {
        return _token;
    }
}
