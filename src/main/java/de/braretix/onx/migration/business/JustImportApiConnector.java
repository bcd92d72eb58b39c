package de.braretix.onx.migration.business;

/**
 * Client of the internal API of the import service.
 */
public interface JustImportApiConnector {

    /**
     * Calls the health endpoint of the import service.
     *
     * @throws RuntimeException if the service is not healthy or cannot be reached
     */
    void checkHealth();
}
