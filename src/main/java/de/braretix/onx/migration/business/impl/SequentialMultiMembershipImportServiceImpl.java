/*
 * Runs a list of membership import services one after another and combines their statistics.
 * importMemberships takes the import process lock once and runs doImport inside it. doImport calls
 * each delegate's doImport in list order and merges the results into statistics that start at the
 * current clock time.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.common.clock.Clock;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

public class SequentialMultiMembershipImportServiceImpl implements MembershipImportService {
    private final List<MembershipImportService> _services;

    private final Clock _clock;

    private final ImportProcessLockService _importProcessLockService;

    @Autowired
    public SequentialMultiMembershipImportServiceImpl(@Nonnull final List<MembershipImportService> services,
        final ImportProcessLockService importProcessLockService, final Clock clock) {
        _services = services;
        _importProcessLockService = importProcessLockService;
        _clock = clock;
    }

    @Override
    public void importMemberships() throws ImportException {
        // The lock is held for the whole sequence, not once per delegate.
        _importProcessLockService.acquireAndExecute(this::doImport);
    }

    @Override
    public ImportStatistics doImport() {
        ImportStatistics statistics = new ImportStatistics(_clock.now());
        // An exception from one delegate propagates and skips the delegates after it; an empty
        // list gives statistics holding only the start time.
        for (final MembershipImportService importService : _services) {
            final ImportStatistics result = importService.doImport();
            // The result of merge is reassigned, so the running total is always the value merge
            // returned.
            statistics = statistics.merge(result);
        }
        return statistics;
    }

}
