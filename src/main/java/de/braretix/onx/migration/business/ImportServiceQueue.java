package de.braretix.onx.migration.business;

/**
 * Runs all configured imports one after another.
 */
public interface ImportServiceQueue {

    /**
     * True while the queue is processed.
     */
    boolean isRunning();

    /**
     * Processes the queue (only on the primary node, never twice at the same time).
     */
    void startImport();
}
