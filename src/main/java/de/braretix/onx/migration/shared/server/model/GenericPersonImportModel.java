package de.braretix.onx.migration.shared.server.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A single person handed to the import by a caller (e.g. an API), with its field values and roles.
 */
@ParametersAreNonnullByDefault
public class GenericPersonImportModel extends PersonImportModel<String> {

    private final ImmutableMap<String, String> _personFields;
    private final ImmutableSet<String> _roles;

    public GenericPersonImportModel(final DBPerson person, final String externalId,
            final Map<String, String> personFields, final ImmutableSet<String> roles) {
        super(person, externalId);
        // Copied into an immutable map, so later changes to the caller's map do not reach the
        // model. ImmutableMap.copyOf throws on null keys or values.
        _personFields = ImmutableMap.copyOf(personFields);
        // Already immutable, so it is stored without a copy.
        _roles = roles;
    }

    /**
     * The given value of a person field (e.g. "person.email"), null if not given.
     */
    @CheckForNull
    public String getPersonField(final String fieldName) {
        // Null values cannot be stored, so a null here always means the field was not given.
        return _personFields.get(fieldName);
    }

    /**
     * The names of the static roles the person shall have.
     */
    @Nonnull
    public ImmutableSet<String> getRoles() {
        return _roles;
    }

    @Override
    public <R> R accept(final PersonImportModelVisitor<R> visitor) {
        return visitor.visitGenericPersonImportModel(this);
    }
}
