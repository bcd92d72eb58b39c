/*
 * Immutable model of imported memberships, defined as the cross product of an entity set and a
 * person set. The two getters return the sets, and the multimap views expand them for lookups from
 * either side.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Imported memberships: every given person is a member of every given entity. An entity without
 * persons is kept, so an import can also empty a membership.
 */
@ParametersAreNonnullByDefault
public class MembershipImportModel implements ImportModel {

    private final ImmutableSet<EntityId> _entityIds;
    private final ImmutableSet<PersonId> _personIds;

    public MembershipImportModel(final Set<EntityId> entityIds, final Set<PersonId> personIds) {
        // Copied into immutable sets, so later changes to the sets passed in do not affect the
        // model.
        _entityIds = ImmutableSet.copyOf(entityIds);
        _personIds = ImmutableSet.copyOf(personIds);
    }

    @Nonnull
    public ImmutableSet<EntityId> getEntityIds() {
        return _entityIds;
    }

    @Nonnull
    public ImmutableSet<PersonId> getPersonIds() {
        return _personIds;
    }

    /**
     * Entity to member persons.
     */
    @Nonnull
    public ImmutableSetMultimap<EntityId, PersonId> getMembershipsByEntityId() {
        // Builds the full cross product: entities {e1, e2} and persons {p1} give e1 to p1 and e2
        // to p1. With no persons the multimap has no keys, while getEntityIds still lists the
        // entities.
        final ImmutableSetMultimap.Builder<EntityId, PersonId> builder = ImmutableSetMultimap.builder();
        for (final EntityId entityId : _entityIds) {
            builder.putAll(entityId, _personIds);
        }
        return builder.build();
    }

    /**
     * Person to entities the person is a member of.
     */
    @Nonnull
    public ImmutableSetMultimap<PersonId, EntityId> getMembershipsByPersonId() {
        final ImmutableSetMultimap.Builder<PersonId, EntityId> builder = ImmutableSetMultimap.builder();
        // Mirror image of the above: the same example gives p1 to {e1, e2}.
        for (final PersonId personId : _personIds) {
            builder.putAll(personId, _entityIds);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("entityIds", _entityIds).add("personIds", _personIds).toString();
    }
}
