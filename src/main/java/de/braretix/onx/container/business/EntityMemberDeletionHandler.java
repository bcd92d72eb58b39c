package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the memberships in deleted entities and of deleted persons.
 */
public interface EntityMemberDeletionHandler extends DeletionHandler {
}
