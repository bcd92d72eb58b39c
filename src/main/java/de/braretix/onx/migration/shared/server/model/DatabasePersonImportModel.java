package de.braretix.onx.migration.shared.server.model;

import de.braretix.onx.person.model.DBPerson;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A person read from a row of an external database.
 */
@ParametersAreNonnullByDefault
public class DatabasePersonImportModel extends PersonImportModel<String> {

    /**
     * The external id of a model; null stays null.
     */
    public static final Function<DatabasePersonImportModel, String> TO_EXTERNAL_ID =
            input -> input == null ? null : input.getExternalId();

    /**
     * No copy is made, so getDataRow returns the same map the constructor received.
     */
    private final Map<String, Object> _dataRow;

    public DatabasePersonImportModel(final DBPerson person, final String externalId, final Map<String, Object> dataRow) {
        super(person, externalId);
        _dataRow = dataRow;
    }

    /**
     * The database row, column name to value.
     */
    @Nonnull
    public Map<String, Object> getDataRow() {
        return _dataRow;
    }

    @Override
    public <R> R accept(final PersonImportModelVisitor<R> visitor) {
        // Sends this model to the visitor method for database models, so each visitor handles this
        // kind on its own.
        return visitor.visitDatabasePersonImportModel(this);
    }
}
