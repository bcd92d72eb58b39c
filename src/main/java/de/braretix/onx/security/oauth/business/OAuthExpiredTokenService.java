package de.braretix.onx.security.oauth.business;

/**
 * Removes OAuth tokens that can no longer be used.
 */
public interface OAuthExpiredTokenService {

    /**
     * Deletes all tokens whose access token expired and whose refresh token (if any) expired too.
     */
    void deleteExpiredTokens();
}
