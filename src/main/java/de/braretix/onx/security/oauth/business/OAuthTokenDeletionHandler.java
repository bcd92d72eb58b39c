package de.braretix.onx.security.oauth.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Removes the OAuth tokens of deleted persons.
 */
public interface OAuthTokenDeletionHandler extends DeletionHandler {
}
