package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports persons from an external source.
 */
public interface PersonImportService extends ImportService {

    /**
     * The log all imports write to.
     */
    Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

    /**
     * Runs the import while holding the import process lock.
     *
     * @throws ImportException if the lock cannot be acquired
     */
    @Nonnull
    ImportStatistics importPersons() throws ImportException;
}
