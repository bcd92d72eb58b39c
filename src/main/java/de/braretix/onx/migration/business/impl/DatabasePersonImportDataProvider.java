/*
 * Reads person rows from the import DAO, each a map from column name to value, and turns them into
 * DatabasePersonImportModels using the field mapping. getImportModels counts all rows as processed
 * and maps them one by one. It drops rows that yield null, either because the external id column
 * is null or because mapping threw an ImportException. The remaining models are returned as one
 * batch.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Default database person import data provider implementation
 *
 * The external id of a person is read from the configured external id column.
 */
@ParametersAreNonnullByDefault
public class DatabasePersonImportDataProvider extends MappingBasedPersonImportDataProvider<DatabasePersonImportModel> {

    /**
     * Source of the rows; every call of getImportModels reads its full result.
     */
    protected final PersonImportDAO _personImportDAO;

    /**
     * Column whose value, converted with toString, becomes the external id; required by
     * afterPropertiesSet.
     */
    private String _externalIdColName;

    @Autowired
    public DatabasePersonImportDataProvider(final PersonImportDAO personImportDAO) throws ImportException {
        _personImportDAO = personImportDAO;
    }

    public void setExternalIdColName(String externalIdColName) {
        _externalIdColName = externalIdColName;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_externalIdColName, "Property 'externalIdColName' is required.");

        // The superclass checks run after this class's own check.
        super.afterPropertiesSet();
    }

    @Override
    public Iterable<List<DatabasePersonImportModel>> getImportModels(final ImportStatistics statistics) throws ImportException {

        final List<Map<String, Object>> users = _personImportDAO.getImportModels();
        // Every row is counted up front, so rows skipped later still count as processed.
        statistics.incProcessed(users.size());
        List<DatabasePersonImportModel> importModels = users.stream().map(user -> {
            try {
                return mapToImportModel(user, statistics);
            } catch (ImportException e) {
                // The failing row is logged and replaced by null, which the filter removes, so one
                // bad row does not stop the others.
                PersonImportService.IMPORT_LOG.error("Error mapping import result to ImportModel with external id: "
                        + user.get(_externalIdColName));
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());

        // All rows form one batch, wrapped in a one-element iterable.
        return ImmutableList.of(importModels);
    }

    @CheckForNull
    protected DatabasePersonImportModel mapToImportModel(final Map<String, Object> row, final ImportStatistics statistics) throws ImportException {
        final FieldMapping fieldMapping = getFieldMapping();

        final Object externalId = row.get(_externalIdColName);
        // Holds the name of the source column mapped to person.email, not an address; that
        // column's row value identifies skipped persons in the statistics.
        final String email = fieldMapping.getSourceAttributeNameByJucoField("person.email");

        if (externalId == null) {
            PersonImportService.IMPORT_LOG.warn("No external id specified. Skipping this person.");

            statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, (String) row.get(email));
            return null;
        }

        // toString accepts non-text id columns, e.g. a numeric 42 becomes "42". The whole row is
        // handed to the model as well.
        final DatabasePersonImportModel person = new DatabasePersonImportModel(new DBPerson(), externalId.toString(), row);

        for (final String attributeName : fieldMapping.getSourceAttributeNames()) {
            try {
                // Values keep their database type and, unlike in the CSV provider, are not
                // stripped, except for the password.
                final Object value = row.get(attributeName);

                // Each target field mapped from this column gets the same value and the column's
                // parameters.
                for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {

                    // Add attribute to import model
                    ((ListMultimap) person.getImportedValues()).put(juCoFieldName, value);
                    person.addFieldParameters(juCoFieldName,
                            fieldMapping.getAttributeParameters(attributeName));
                    if (juCoFieldName.equals("person.password")) {
                        // The password value must be text here; it is stripped, and blank text
                        // becomes null.
                        person.setPlainPassword(StringUtils.stripToNull((String) value));
                    }
                }
            } catch (final RuntimeException e) {
                // Only this attribute is lost; the person is still returned.
                PersonImportService.IMPORT_LOG.error("Could not get attribute with name " + attributeName
                        + ". Skipping this attribute.", e);
            }
        }
        return person;
    }

}
