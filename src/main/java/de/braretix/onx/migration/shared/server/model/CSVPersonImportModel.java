/*
 * Adds the raw CSV row to the person import model and sends visitors to the CSV branch of a
 * PersonImportModelVisitor.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A person read from a row of a CSV file.
 */
@ParametersAreNonnullByDefault
public class CSVPersonImportModel extends PersonImportModel<String> {

    /**
     * Starts as an empty immutable map, so getRow does not return null before setRow is called.
     */
    private Map<String, String> _row = ImmutableMap.of();

    public CSVPersonImportModel(final DBPerson person, final String externalId) {
        super(person, externalId);
    }

    /**
     * The CSV row, column name to value.
     */
    @Nonnull
    public Map<String, String> getRow() {
        return _row;
    }

    /**
     * Stores the given map itself, not a copy, so later changes to that map show through getRow.
     */
    public void setRow(final Map<String, String> row) {
        _row = row;
    }

    @Override
    public <R> R accept(final PersonImportModelVisitor<R> visitor) {
        return visitor.visitCSVPersonImportModel(this);
    }
}
