package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the settings and profile attributes of deleted profiles.
 */
public interface PersonDataDeletionHandler extends DeletionHandler {
}
