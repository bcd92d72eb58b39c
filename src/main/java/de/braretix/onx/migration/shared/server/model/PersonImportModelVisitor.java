/*
 * Gives one typed operation per kind of person import model: a model's accept calls the visit
 * method for its own kind, as the LDAP and generic models do, so callers branch without instanceof
 * checks; any visit may return null.
 */
package de.braretix.onx.migration.shared.server.model;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visitor over the kinds of {@link PersonImportModel}.
 *
 * @param <R> result type
 */
@ParametersAreNonnullByDefault
public interface PersonImportModelVisitor<R> {

    @CheckForNull
    R visitCSVPersonImportModel(CSVPersonImportModel importModel);

    @CheckForNull
    R visitLDAPPersonImportModel(LDAPPersonImportModel importModel);

    @CheckForNull
    R visitDatabasePersonImportModel(DatabasePersonImportModel importModel);

    @CheckForNull
    R visitGenericPersonImportModel(GenericPersonImportModel importModel);
}
