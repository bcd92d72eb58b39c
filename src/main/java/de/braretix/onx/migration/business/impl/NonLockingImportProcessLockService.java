package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportProcessLockService;

import java.util.function.Supplier;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Runs the action without taking the import process lock (for imports of single persons that may
 * run next to a bulk import).
 */
@ParametersAreNonnullByDefault
public class NonLockingImportProcessLockService implements ImportProcessLockService {

    @Override
    public <T> T acquireAndExecute(final Supplier<T> action) {
        // The action runs at once on the calling thread. Its result and any exception pass
        // straight through.
        return action.get();
    }
}
