package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

/**
 * Moves the memberships of the entities of a type from one member workflow to another.
 */
public interface EntityMemberWorkflowMigrationService {

    /**
     * Works on every entity of each given type at once, never on single entities.
     */
    void migrateEntityTypes(Set<EntityType> entityTypes, EntityMemberRole roleFormembersOnEvents);
}
