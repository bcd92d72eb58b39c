package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Helper service that will merge multiple {@link PersonImportService} into one,
 * that can then be injected as standard PersonImportService.
 * <p>
 * It constructor argument is a list of {@link PersonImportService}s, that can be
 * <ul>
 *     <li>configured via Spring Java Config</li>
 *     <li>automatically found by type via Spring auto-wiring.</li>
 * </ul>
 */
@ParametersAreNonnullByDefault
public class MultiplePersonImportServicesImpl implements PersonImportService {

    /**
     * Services run in list order; each one's statistics are merged into the total.
     */
    private final ImmutableList<PersonImportService> _importServices;

    /**
     * Injected service
     */
    private final Clock _clock;

    /**
     * Injected service
     */
    private final MigrationSettings _migrationSettings;

    private final ImportProcessLockService _importProcessLockService;

    @Autowired
    public MultiplePersonImportServicesImpl(List<PersonImportService> importServices, Clock clock, MigrationSettings migrationSettings, ImportProcessLockService importProcessLockService) {
        // The list is copied, so later changes to the passed-in list do not affect this service.
        _importProcessLockService = importProcessLockService;
        _importServices = ImmutableList.copyOf(importServices);
        _clock = clock;
        _migrationSettings = migrationSettings;
    }

    @Override
    public ImportStatistics importPersons() throws ImportException {
        // doImport runs only while holding the import lock, so two imports of this combined
        // service cannot overlap.
        return _importProcessLockService.acquireAndExecute(this::doImport);
    }

    @Override
    public ImportStatistics doImport() {
        // The start time is taken once here for the combined statistics.
        ImportStatistics statistics = new ImportStatistics(_clock.now());

        for (PersonImportService importService : _importServices) {
            // Each delegate's doImport is called directly, not importPersons, so the lock is taken
            // only once by this service and not again by the delegates.
            ImportStatistics result = importService.doImport();
            statistics = statistics.merge(result);
        }
        return statistics;
    }

    @Override
    public boolean isEnabled() {
        // Only the global settings flag decides this; the delegates' own isEnabled is not
        // consulted.
        return _migrationSettings.isImportPersonsEnabled();
    }
}
