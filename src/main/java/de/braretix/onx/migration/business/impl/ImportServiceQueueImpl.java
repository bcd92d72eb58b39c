/*
 * Runs a list of import services one after another on the primary cluster node and merges their
 * statistics into one result. startImport uses an atomic flag so that only one run proceeds at a
 * time, and it clears the flag in a finally block. startImportInternal runs each enabled service
 * through the process lock service's acquireAndExecute and counts disabled services as skipped. It
 * stops at the first failure, whether reported in the statistics or thrown as an ImportException,
 * and sets the status flag to failed. A complete pass clears the flag.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;
import de.braretix.onx.server.business.ClusterConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ImportServiceQueueImpl implements ImportServiceQueue
{
    /**
     * Bean name under which the ordered list of import services is injected through setServices.
     */
    static final String IMPORT_QUEUE = "importQueue";
    private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

    /**
     * Starts empty, so a run before injection processes zero services and ends as a success;
     * setServices replaces the whole list.
     */
    private ImmutableList<ImportService> _importServices = ImmutableList.of();
    private final Clock _clock;
    private final ClusterConfiguration _clusterConfiguration;
    /**
     * True while a run is in progress; isRunning reports it and startImport uses compareAndSet on
     * it to admit only one run.
     */
    private final AtomicBoolean _importRunning = new AtomicBoolean();
    private final ImportProcessLockService _importProcessLockService;
    private final ImportQueueStatusFlag _statusFlag;

    @Autowired
    public ImportServiceQueueImpl(final Clock clock,
        final ClusterConfiguration clusterConfiguration,
        final ImportProcessLockService importProcessLockService,
        final ImportQueueStatusFlag statusFlag)
    {
        _clock = clock;
        _clusterConfiguration = clusterConfiguration;
        _importProcessLockService = importProcessLockService;
        _statusFlag = statusFlag;
    }

    // the import services are injected by the explicit bean name
    @Resource(name = IMPORT_QUEUE)
    public void setServices(final Iterable<? extends ImportService> importServices)
    {
        // Guava copies the injected iterable into an immutable list, so later changes to the
        // source collection do not alter the queue order.
        _importServices = ImmutableList.copyOf(importServices);
    }

    @Override
    public boolean isRunning()
    {
        return _importRunning.get();
    }

    @Override
    public void startImport()
    {
        // the import process only runs on the primary node
        if (_clusterConfiguration.isPrimary())
        {
            // prevent concurrent imports: a call while an import is running is rejected
            if (_importRunning.compareAndSet(false, true))
            {
                try
                {
                    startImportInternal();
                }
                finally
                {
                    // Reset in finally so that a runtime exception escaping startImportInternal
                    // does not leave the flag at true, which would reject every later start.
                    _importRunning.set(false);
                }
            }
            else
            {
                IMPORT_LOG.error("Import Queue: Cannot start processing of import queue because import is already running.");
            }
        }
    }

    /**
     * Returns the merged statistics of the services processed up to the first failure, or of all
     * services when none fails; failures are also published through the status flag.
     */
    @Nonnull
    @VisibleForTesting
    ImportStatistics startImportInternal()
    {
        // The overall statistics take their start time from the injected clock, not from the first
        // service.
        ImportStatistics overallStatistics = new ImportStatistics(_clock.now());

        int totalImports = _importServices.size();
        IMPORT_LOG.info("Import Queue: Start processing import queue with {} import services.", totalImports);

        for (ImportService importService : _importServices)
        {
            try
            {
                if (importService.isEnabled())
                {
                    ImportStatistics statistics = _importProcessLockService.acquireAndExecute(
                        () -> importService.doImport());
                    // merge's return value replaces the accumulator, so the totals are whatever
                    // merge produces from both sides.
                    overallStatistics = overallStatistics.merge(statistics);
                }
                else
                {
                    // Skipped services count toward the final log choice but never stop the run.
                    overallStatistics.incSkippedImports();
                    IMPORT_LOG.info("Import Queue: Skipping disabled import service '{}'.",
                        importService.getClass().getCanonicalName());
                }

                // Runs after every service, including skipped ones, against the cumulative count;
                // because the loop returns as soon as it is nonzero, it can only become nonzero
                // through the current service. For example, with services A, B and C, if B's
                // import reports one failed import, C never runs and the method returns with one
                // failure.
                if (overallStatistics.getFailedImports() > 0)
                {
                    _statusFlag.setFailed(true);
                    IMPORT_LOG.error("Import Queue: A fatal error occurred while executing the importService '{}'. All subsequent imports will be aborted. {}",
                        importService.getClass().getCanonicalName(), overallStatistics.toString());
                    return overallStatistics;
                }
            }
            catch (ImportException e)
            {
                // An ImportException raised anywhere in the try block counts as one extra failed
                // import and also aborts all remaining services.
                _statusFlag.setFailed(true);
                overallStatistics.incFailedImports();
                IMPORT_LOG.error("Import Queue: A fatal error occurred while acquiring the process lock for '"
                    + importService.getClass().getCanonicalName()
                    + "'. All subsequent imports will be aborted. "
                    + overallStatistics, e);
                return overallStatistics;
            }

        }

        // Reached only when no service failed; this clears a failure flag left by an earlier run.
        _statusFlag.setFailed(false);
        // The success message is chosen only when no service was skipped; otherwise the skipped
        // count is logged.
        if (overallStatistics.getSkippedImports() == 0)
        {
            IMPORT_LOG.info("Import Queue: All imports finished successfully.");
        }
        else
        {
            IMPORT_LOG.info("Import Queue: Finished. Skipped {} imports, because they are disabled.",
                overallStatistics.getSkippedImports());
        }

        return overallStatistics;
    }

}
