package de.braretix.onx.security.oauth.business.server.model;

import javax.annotation.Nonnull;

/**
 * An OAuth access token (its value is the id).
 */
public final class OAuthAccessTokenId extends AbstractOAuthStringId {

    private static final long serialVersionUID = 1L;

    /**
     * The token value is the id, so toString returns the token itself.
     */
    public OAuthAccessTokenId(@Nonnull final String id) {
        super(id);
    }
}
