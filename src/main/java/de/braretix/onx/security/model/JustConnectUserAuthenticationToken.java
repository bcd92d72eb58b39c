package de.braretix.onx.security.model;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * The authentication of a logged in person: the user, when the login expires (for a login by JWT)
 * and the claims of the login. Without a JWT the claims are the profile and tenant id of the user.
 */
public class JustConnectUserAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final JustConnectUser _user;
    private final Date _expirationTime;
    private final ImmutableMap<String, Object> _customJwtClaims;

    public JustConnectUserAuthenticationToken(@Nullable final JustConnectUser user) {
        // No expiry is set, and the claims are built from the user's profile and tenant id.
        this(user, null, claimsOf(user));
    }

    public JustConnectUserAuthenticationToken(@Nullable final JustConnectUser user, @Nullable final Date expirationTime,
            @Nonnull final Map<String, Object> customJwtClaims) {
        // Null authorities give an unauthenticated token with no authorities.
        super(user != null ? user.getAuthorities() : null);
        _user = user;
        // Date is mutable, so the value is copied in here and copied out again in
        // getExpirationTime.
        _expirationTime = expirationTime != null ? new Date(expirationTime.getTime()) : null;
        // ImmutableMap.copyOf rejects null keys and values, so every claim must be non-null.
        // claimsOf skips a null tenant for this reason.
        _customJwtClaims = ImmutableMap.copyOf(customJwtClaims);
        setDetails(user);
        // The token counts as authenticated exactly when there is a user.
        setAuthenticated(user != null);
    }

    @Nonnull
    private static Map<String, Object> claimsOf(@Nullable final JustConnectUser user) {
        final Map<String, Object> claims = new HashMap<>();
        if (user != null) {
            claims.put("profileId", user.getProfileId());
            if (user.getTenantId() != null) {
                claims.put("tenantId", user.getTenantId());
            }
        }
        return claims;
    }

    @Override
    public JustConnectUser getPrincipal() {
        return _user;
    }

    /**
     * The person was authenticated already; no credentials are kept.
     */
    @Override
    public Object getCredentials() {
        // Returns an empty string rather than null for callers that expect credentials.
        return "";
    }

    @CheckForNull
    public Date getExpirationTime() {
        return _expirationTime != null ? new Date(_expirationTime.getTime()) : null;
    }

    @Nonnull
    public ImmutableMap<String, Object> getCustomJwtClaims() {
        return _customJwtClaims;
    }
}
