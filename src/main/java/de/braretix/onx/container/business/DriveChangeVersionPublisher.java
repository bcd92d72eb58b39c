package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityVersionId;

import java.util.Set;

/**
 * Publishes which drive changes belong to which entity versions.
 */
public interface DriveChangeVersionPublisher {

    void deleteEntityVersions( Set<EntityVersionId> entityVersionIds );

    /**
     * Publishes the entity versions of all drive changes.
     */
    void publishAllDriveChangeVersions();
}
