package de.braretix.onx.security.oauth.business.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A stored OAuth token: the access token and its expiry, the refresh token (if any) and its
 * expiry, the client, the granted scopes, the grant type and the person it was issued to (none for
 * a client credentials grant).
 */
@ParametersAreNonnullByDefault
public final class OAuthToken {

    private final OAuthAccessTokenId _accessToken;
    private final DateTime _accessTokenExpiry;
    private final String _refreshToken;
    private final DateTime _refreshTokenExpiry;
    private final OAuthClientId _clientId;
    private final ImmutableSet<String> _scope;
    private final String _grantType;
    private final PersonId _personId;

    @SuppressWarnings("squid:S00107") // a value object of many parts
    public OAuthToken(final OAuthAccessTokenId accessToken, final DateTime accessTokenExpiry, @Nullable final String refreshToken,
            @Nullable final DateTime refreshTokenExpiry, final OAuthClientId clientId, final Set<String> scope, final String grantType,
            @Nullable final PersonId personId) {
        _accessToken = accessToken;
        _accessTokenExpiry = accessTokenExpiry;
        _refreshToken = refreshToken;
        _refreshTokenExpiry = refreshTokenExpiry;
        _clientId = clientId;
        // Copied into an immutable set, so later changes to the caller's set do not show here, and
        // duplicate scopes collapse.
        _scope = ImmutableSet.copyOf(scope);
        _grantType = grantType;
        _personId = personId;
    }

    @Nonnull
    public OAuthAccessTokenId getAccessToken() {
        return _accessToken;
    }

    @Nonnull
    public DateTime getAccessTokenExpiry() {
        return _accessTokenExpiry;
    }

    @CheckForNull
    public String getRefreshToken() {
        return _refreshToken;
    }

    @CheckForNull
    public DateTime getRefreshTokenExpiry() {
        return _refreshTokenExpiry;
    }

    @Nonnull
    public OAuthClientId getClientId() {
        return _clientId;
    }

    @Nonnull
    public ImmutableSet<String> getScope() {
        return _scope;
    }

    @Nonnull
    public String getGrantType() {
        return _grantType;
    }

    @CheckForNull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * @return true if the access token and the refresh token (if there is one) are expired
     */
    public boolean isExpired(final DateTime now) {
        // Expired only when both tokens have run out; without a refresh token only the access
        // token counts. isBefore is strict, so an expiry equal to now is not yet expired. E.g.
        // access expiry 10:00, refresh expiry tomorrow, now 12:00: false.
        return _accessTokenExpiry.isBefore(now) && (_refreshTokenExpiry == null || _refreshTokenExpiry.isBefore(now));
    }

    @Override
    public String toString() {
        // Token values and the grant type are left out of the text.
        return MoreObjects.toStringHelper(this).add("clientId", _clientId).add("personId", _personId)
                .add("accessTokenExpiry", _accessTokenExpiry).add("scope", _scope).toString();
    }
}
