/*
 * Identifies an OAuth client by its id string, with equality and hash taken from that string by
 * AbstractOAuthStringId.
 */
package de.braretix.onx.security.oauth.business.server.model;

import javax.annotation.Nonnull;

/**
 * The id of an OAuth client.
 */
public final class OAuthClientId extends AbstractOAuthStringId {

    private static final long serialVersionUID = 1L;

    public OAuthClientId(@Nonnull final String id) {
        super(id);
    }
}
