package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.impl.MembershipImportModel;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Imports entity memberships from an external source.
 */
public interface MembershipImportService extends ImportService {

    /**
     * Runs the import while holding the import process lock.
     *
     * @throws ImportException if the lock cannot be acquired
     */
    void importMemberships() throws ImportException;

    /**
     * Source of the memberships to import.
     */
    @ParametersAreNonnullByDefault
    interface MembershipImportDataProvider {

        /**
         * The memberships to import, in batches.
         */
        @Nonnull
        Iterable<List<MembershipImportModel>> getImportModels(ImportStatistics statistics) throws ImportException;
    }
}
