package de.braretix.onx.migration.studienstiftung.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Import of single persons from the import database when they register.
 */
@ParametersAreNonnullByDefault
public interface StudienstiftungImportService {

    /**
     * Reads and maps the person with the email address without storing anything; null if unknown.
     */
    @CheckForNull
    DatabasePersonImportModel getAndMapPersonImportModel(String email) throws ImportException;

    /**
     * Imports the person with the email address; null if unknown.
     */
    @CheckForNull
    DatabasePersonImportModel importPerson(String email, ImportUpdateEventCollector eventCollector)
            throws ImportException;

    /**
     * Adds the memberships and subscriptions stored for the external id and those of the default
     * entities.
     */
    void importMembershipsAndSubscriptionsByExternalId(String externalId, PersonId internalId,
            Set<EntityId> defaultEntityIds, ImportUpdateEventCollector eventCollector);
}
