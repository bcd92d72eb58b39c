package de.braretix.onx.security.oauth.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Stores and removes OAuth tokens.
 */
public interface OAuthTokenWriteDataService {

    /**
     * Stores a new token.
     *
     * @return the stored token
     */
    @Nonnull
    @SuppressWarnings("squid:S00107")
    OAuthToken createToken(@Nonnull OAuthAccessTokenId accessToken, @Nonnull DateTime accessTokenExpiry,
            @Nullable String refreshToken, @Nullable DateTime refreshTokenExpiry, @Nonnull OAuthClientId clientId,
            @Nonnull Set<String> scope, @Nonnull String grantType, @Nullable PersonId personId);

    /**
     * Removes all tokens of the client.
     */
    void removeTokenByClientId(@Nonnull OAuthClientId clientId);

    /**
     * Removes all tokens issued to the persons, which logs them out of their apps.
     */
    void removeTokensForPersons(@Nonnull Set<PersonId> personIds);

    /**
     * Removes the tokens whose access token expired and whose refresh token (if any) expired too.
     *
     * @return the number of removed tokens
     */
    int removeExpiredTokens(@Nonnull DateTime now);

    /**
     * Removes the token with the access token (and the refresh token it carries).
     */
    void removeToken(@Nonnull OAuthAccessTokenId accessToken);

    /**
     * Removes the tokens that carry the refresh token.
     */
    void removeTokensByRefreshToken(@Nonnull String refreshToken);
}
