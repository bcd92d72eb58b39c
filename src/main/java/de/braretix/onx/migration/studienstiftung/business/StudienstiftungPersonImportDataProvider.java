package de.braretix.onx.migration.studienstiftung.business;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Import data provider that can also read a single person by email address.
 *
 * @param <M> type of the import models
 */
@ParametersAreNonnullByDefault
public interface StudienstiftungPersonImportDataProvider<M extends PersonImportModel<?>>
        extends PersonImportServiceImpl.PersonImportDataProvider<M> {

    /**
     * The person with the email address, or null if the import source has none.
     */
    @CheckForNull
    M getImportModelByMail(String email, ImportStatistics statistics) throws ImportException;
}
