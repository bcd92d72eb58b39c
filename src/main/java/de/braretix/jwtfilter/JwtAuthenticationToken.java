package de.braretix.jwtfilter;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A verified JWT as the authentication of a request: its subject is the principal; its other
 * claims are kept as custom claims. Providers exchange it for the authentication of the user.
 */
public class JwtAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String _subject;
    private final Date _expirationTime;
    private final ImmutableMap<String, Object> _customJwtClaims;

    public JwtAuthenticationToken(@Nonnull final String subject, @Nullable final Date expirationTime,
            @Nonnull final Map<String, Object> customJwtClaims) {
        // The token grants no authorities of its own.
        super(Collections.emptyList());
        _subject = subject;
        // Copied because Date is mutable; the getter returns a copy for the same reason.
        _expirationTime = expirationTime != null ? new Date(expirationTime.getTime()) : null;
        // Guava's copyOf throws a NullPointerException when any claim key or value is null.
        _customJwtClaims = ImmutableMap.copyOf(customJwtClaims);
        // Marked authenticated at construction, since the filter builds it only from claims that
        // passed verification.
        setAuthenticated(true);
    }

    /**
     * @return the subject of the token
     */
    @Override
    public String getPrincipal() {
        return _subject;
    }

    /**
     * The token was verified; it carries no further credentials.
     */
    @Override
    public Object getCredentials() {
        // Returns an empty string rather than null.
        return "";
    }

    /**
     * @return when the token expires
     */
    @CheckForNull
    public Date getExpirationTime() {
        return _expirationTime != null ? new Date(_expirationTime.getTime()) : null;
    }

    /**
     * @return the claims of the token other than the registered ones (e.g. "profileId", "tenantId")
     */
    @Nonnull
    public ImmutableMap<String, Object> getCustomJwtClaims() {
        return _customJwtClaims;
    }
}
