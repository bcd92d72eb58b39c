package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

/**
 * Imports user groups from an external source.
 */
public interface UserGroupImportService {

    /**
     * Runs the import.
     *
     * @throws ImportException if the import source cannot be read
     */
    @Nonnull
    ImportStatistics importUserGroups() throws ImportException;
}
