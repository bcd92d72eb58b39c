package de.braretix.onx.common.deletion.business;

/**
 * The scheduled job that removes archived deleted data once the data retention time has passed.
 */
public interface ShadowTablesDeleteProcess {

    /**
     * Deletes the shadow table rows and delete actions older than the data retention time (only on the
     * primary cluster node).
     */
    void deleteOldRecords();
}
