/*
 * Runs a supplier while holding a Curator InterProcessMutex on a fixed ZooKeeper node. The mutex
 * is created once in the constructor and shared by every call, so all callers compete for the same
 * path. acquireAndExecute acquires first, runs the action, and releases in a finally block; a
 * failed or timed-out acquire becomes an ImportException and the action is not run.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Holds the import process lock in ZooKeeper, so only one import runs at a time in the whole
 * cluster. The lock is reentrant for the thread holding it.
 */
@Service
@ParametersAreNonnullByDefault
public class ZookeeperImportProcessLockService implements ImportProcessLockService {

    /**
     * Every process that uses the same ZooKeeper ensemble must use this path for the lock to keep
     * imports apart.
     */
    static final String LOCK_PATH = "/just/locks/toro/import";

    private final InterProcessMutex _mutex;
    private final long _waitSeconds;

    /**
     * The wait comes from just-import.lock.waitseconds; with the default of 0 the acquire call
     * does not wait for another holder to release.
     */
    @Autowired
    public ZookeeperImportProcessLockService(final CuratorFramework curatorFramework,
            @Value("${just-import.lock.waitseconds:0}") final long waitSeconds) {
        _mutex = new InterProcessMutex(curatorFramework, LOCK_PATH);
        _waitSeconds = waitSeconds;
    }

    @Override
    public <T> T acquireAndExecute(final Supplier<T> action) throws ImportException {
        final boolean acquired;
        try {
            // Returns false when the wait runs out; an exception here, such as a lost connection,
            // is wrapped with its cause.
            acquired = _mutex.acquire(_waitSeconds, TimeUnit.SECONDS);
        } catch (final Exception e) {
            throw new ImportException("Could not acquire the import process lock", e);
        }
        if (!acquired) {
            throw new ImportException("Another import is running; the import process lock is held.");
        }
        try {
            return action.get();
        } finally {
            // A failed release is logged, not thrown, so it does not replace the supplier's result
            // or the exception the supplier threw.
            try {
                _mutex.release();
            } catch (final Exception e) {
                PersonImportService.IMPORT_LOG.error("Could not release the import process lock", e);
            }
        }
    }
}
