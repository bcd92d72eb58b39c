package de.braretix.onx.security.oauth.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Reads the stored OAuth tokens.
 */
public interface OAuthTokenReadDataService {

    /**
     * @return the tokens issued to the client, newest first
     */
    @Nonnull
    ImmutableList<OAuthToken> getTokensForClient(@Nonnull OAuthClientId clientId);

    /**
     * @return the number of tokens issued to the person (the logins of its apps)
     */
    long countTokensForPerson(@Nonnull PersonId personId);

    /**
     * @return the token with the access token, null if there is none
     */
    @CheckForNull
    OAuthToken getTokenByAccessToken(@Nonnull OAuthAccessTokenId accessToken);

    /**
     * @return the tokens that carry the refresh token (one, unless a refresh token was reused)
     */
    @Nonnull
    ImmutableList<OAuthToken> getTokensByRefreshToken(@Nonnull String refreshToken);
}
