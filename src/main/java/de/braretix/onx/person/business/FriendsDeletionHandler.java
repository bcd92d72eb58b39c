package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the contacts and invitations of deleted profiles.
 */
public interface FriendsDeletionHandler extends DeletionHandler {
}
