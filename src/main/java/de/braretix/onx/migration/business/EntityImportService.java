package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

import org.slf4j.Logger;

/**
 * Imports entities from an external source.
 */
public interface EntityImportService extends ImportService {

    /**
     * The log all imports write to.
     */
    Logger IMPORT_LOG = PersonImportService.IMPORT_LOG;

    /**
     * Runs the import while holding the import process lock.
     *
     * @throws ImportException if the lock cannot be acquired
     */
    @Nonnull
    ImportStatistics importEntities() throws ImportException;
}
