package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the persons of deleted tenants.
 */
public interface PersonDeletionHandler extends DeletionHandler {
}
