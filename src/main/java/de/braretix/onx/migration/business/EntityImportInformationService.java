package de.braretix.onx.migration.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Tells which of the imported entities still exist in the import source.
 */
@ParametersAreNonnullByDefault
public interface EntityImportInformationService {

    /**
     * The given entities that are still found in the import source.
     */
    @Nonnull
    Set<EntityId> findEntitiesInImportSource(Set<EntityId> entityIds) throws ImportException;

    /**
     * The entity types this import creates.
     */
    @Nonnull
    Set<EntityType> getImportedEntityTypes();
}
