/*
 * Wraps the arguments of a single-person import into one GenericPersonImportModel and reports
 * which fields that model fills. getImportModels builds the model on a new DBPerson. It copies
 * static attributes under their own names, prefixes dynamic attribute names, adds the block flag
 * only when one is given, attaches the group membership changes and returns the model as one batch
 * of one. getImportedFieldNames works out the same names from the same inputs, so both methods
 * must be changed together when a field is added.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides the single person of a {@link de.braretix.onx.migration.business.PersonDataImportService}
 * import: static attributes are person fields by field name ("person.email"), dynamic attributes
 * are profile attributes by attribute name (imported as "person.dynamic.&lt;name&gt;").
 */
@ParametersAreNonnullByDefault
class GenericPersonImportDataProvider implements PersonImportServiceImpl.PersonImportDataProvider<GenericPersonImportModel> {

    private static final String DYNAMIC_FIELD_PREFIX = "person.dynamic.";
    private static final String BLOCKED_FIELD = "person.blocked";

    private final String _externalId;
    private final ImmutableMap<String, String> _staticAttributes;
    private final ImmutableListMultimap<String, String> _dynamicAttributes;
    private final ImmutableSet<String> _roles;
    /**
     * Null means no block value is imported: then neither the imported values nor the field names
     * contain person.blocked.
     */
    private final Boolean _blockUser;
    private final ImmutableList<UserGroupId> _addedUserGroupMemberships;
    private final ImmutableList<UserGroupId> _removedUserGroupMemberships;

    GenericPersonImportDataProvider(final String externalId, final Map<String, String> staticAttributes,
            final ListMultimap<String, String> dynamicAttributes, final ImmutableSet<String> roles,
            @Nullable final Boolean blockUser, final List<UserGroupId> addedUserGroupMemberships,
            final List<UserGroupId> removedUserGroupMemberships) {
        _externalId = externalId;
        // Maps and lists are copied, so later changes by the caller do not reach the import; roles
        // are kept as given because their type is already an ImmutableSet.
        _staticAttributes = ImmutableMap.copyOf(staticAttributes);
        _dynamicAttributes = ImmutableListMultimap.copyOf(dynamicAttributes);
        _roles = roles;
        _blockUser = blockUser;
        _addedUserGroupMemberships = ImmutableList.copyOf(addedUserGroupMemberships);
        _removedUserGroupMemberships = ImmutableList.copyOf(removedUserGroupMemberships);
    }

    @Override
    public Iterable<List<GenericPersonImportModel>> getImportModels(final ImportStatistics statistics) {
        final GenericPersonImportModel model =
                new GenericPersonImportModel(new DBPerson(), _externalId, _staticAttributes, _roles);
        // Static attributes go both into the model constructor and into the imported values, keyed
        // by their field name as given.
        _staticAttributes.forEach((field, value) -> model.getImportedValues().put(field, value));
        for (final Map.Entry<String, String> attribute : _dynamicAttributes.entries()) {
            // Each value of a multi-valued dynamic attribute is put in turn under the same key,
            // e.g. "hobby" with "chess" and "golf" gives two puts of "person.dynamic.hobby".
            model.getImportedValues().put(DYNAMIC_FIELD_PREFIX + attribute.getKey(), attribute.getValue());
        }
        if (_blockUser != null) {
            model.getImportedValues().put(BLOCKED_FIELD, _blockUser);
        }
        model.setAddedUserGroupMemberships(_addedUserGroupMemberships);
        model.setRemovedUserGroupMemberships(_removedUserGroupMemberships);
        // Counts exactly one processed person per call, whatever the attributes contain.
        statistics.incProcessed(1);
        // The outer list holds the batches and the inner list one batch, so the result is always a
        // single batch with a single model.
        return ImmutableList.of(ImmutableList.of(model));
    }

    @Override
    public Set<String> getImportedFieldNames() {
        // Static keys come first; the builder drops duplicates and keeps the first insertion, so a
        // static key of "person.blocked" still appears only once.
        final ImmutableSet.Builder<String> fieldNames = ImmutableSet.<String>builder().addAll(_staticAttributes.keySet());
        for (final String attributeName : _dynamicAttributes.keySet()) {
            // keySet of the multimap gives one field name per dynamic attribute, however many
            // values it has.
            fieldNames.add(DYNAMIC_FIELD_PREFIX + attributeName);
        }
        if (_blockUser != null) {
            fieldNames.add(BLOCKED_FIELD);
        }
        return fieldNames.build();
    }
}
