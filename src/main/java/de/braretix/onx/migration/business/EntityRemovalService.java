package de.braretix.onx.migration.business;

/**
 * Removes imported entities that no longer exist in the import source; as import service (queue)
 * {@link #doImport()} runs the removal.
 */
public interface EntityRemovalService extends ImportService {

    /**
     * Unlike doImport(), this declares ImportException, so callers must handle a failed removal.
     */
    void removeEntities() throws ImportException;
}
