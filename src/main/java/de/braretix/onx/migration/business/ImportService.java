package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

/**
 * An import of data from an external source, run by the import queue.
 */
public interface ImportService {

    /**
     * Runs the import without taking the import process lock.
     */
    @Nonnull
    ImportStatistics doImport();

    /**
     * Whether the import is switched on; a disabled import is skipped by the import queue. Imports
     * without an own switch are always enabled.
     */
    default boolean isEnabled() {
        // Returns true unconditionally; overriding this is the only way to let the queue skip an
        // import.
        return true;
    }
}
