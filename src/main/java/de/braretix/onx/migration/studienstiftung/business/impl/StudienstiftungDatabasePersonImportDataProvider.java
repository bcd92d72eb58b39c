/*
 * Finds one person of the import database by email. It looks up which column the field mapping
 * assigns to person.email, scans the rows the DAO returns for the first whose value matches,
 * counts that row in the statistics and maps it into an import model.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.DatabasePersonImportDataProvider;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads the persons of the import database; a single person is found by the column mapped to
 * "person.email" (case-insensitive).
 */
@ParametersAreNonnullByDefault
public class StudienstiftungDatabasePersonImportDataProvider extends DatabasePersonImportDataProvider
        implements StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> {

    @Autowired
    public StudienstiftungDatabasePersonImportDataProvider(final PersonImportDAO personImportDAO)
            throws ImportException {
        super(personImportDAO);
    }

    @Override
    @CheckForNull
    public DatabasePersonImportModel getImportModelByMail(final String email, final ImportStatistics statistics)
            throws ImportException {
        // Without a mapped email column no row could ever match, so the lookup fails with an
        // ImportException that names the mapping file, instead of returning null.
        final String emailColumn = getFieldMapping().getSourceAttributeNameByJucoField("person.email");
        if (emailColumn == null) {
            throw new ImportException("No column is mapped to person.email in " + getFieldsMappingFile());
        }
        for (final Map<String, Object> row : _personImportDAO.getImportModels()) {
            final Object rowEmail = row.get(emailColumn);
            if (rowEmail != null && email.equalsIgnoreCase(rowEmail.toString().trim())) {
                statistics.incProcessed(1);
                return mapToImportModel(row, statistics);
            }
        }
        // Reached only after every row was compared without a match.
        return null;
    }
}
