package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the profile components of deleted profiles.
 */
public interface ProfileComponentsDeletionHandler extends DeletionHandler {
}
