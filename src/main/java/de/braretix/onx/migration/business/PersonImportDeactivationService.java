package de.braretix.onx.migration.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This service compares all persons from db with all persons that are currently
 * imported and deactivates all persons that are not imported anymore.
 */
@ParametersAreNonnullByDefault
public interface PersonImportDeactivationService
{
    /**
     * Deactivates every person found in the database that is not among the currently imported
     * persons.
     */
    void deactivateNoLongerImportedUsers();
}
