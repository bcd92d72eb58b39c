package de.braretix.onx.process.business;

import de.braretix.onx.authorization.business.AuthorizationContext;

import javax.annotation.Nonnull;

/**
 * Administration of the release processes of the entity types.
 */
public interface ProcessAdministrationService {

    /**
     * Brings the statuses of all active entity types in line with their configured process: missing
     * statuses are created, and versions in a status the process no longer knows are moved to its
     * default status. Needs {@link de.braretix.onx.common.shared.model.action.StaticAction#ADMIN_SYSTEM_ADMINISTRATION}.
     */
    void adjustEntityStatus(@Nonnull AuthorizationContext authorizationContext);
}
