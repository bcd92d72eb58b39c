package de.braretix.onx.migration.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.migration.business.impl.ParentCheckStatus;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Imports the parents of imported entities.
 */
@ParametersAreNonnullByDefault
public interface EntityParentImportPostProcessor extends ImportPostProcessor<LDAPEntityImportModel<String>> {

    /**
     * Checks whether the entity can get the new parents.
     */
    @Nonnull
    ParentCheckStatus checkParents(DBEntity entity, Set<EntityId> newParents);
}
