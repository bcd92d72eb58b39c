package de.braretix.onx.migration.business;

import java.util.function.Supplier;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Makes sure that only one import runs at a time in the cluster.
 */
@ParametersAreNonnullByDefault
public interface ImportProcessLockService {

    /**
     * Acquires the import process lock, runs the action and releases the lock.
     *
     * @throws ImportException if the lock cannot be acquired
     */
    <T> T acquireAndExecute(Supplier<T> action) throws ImportException;
}
