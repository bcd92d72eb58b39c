/*
 * Describes a role change among the members of one entity as two person-to-roles snapshots, one
 * before and one after, plus a flag for mass changes. The getters return the stored Guava
 * immutable multimaps, so receivers can compare them directly without copying.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the roles of members of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityMembershipChangedEvent implements ServerEvent {

    private final EntityId _entityId;
    /**
     * Each person maps to a set of roles, so duplicate roles collapse, and a person absent from a
     * map has no roles there. For example, old {p=[r1]} and new {p=[r1,r2]} means p gained r2.
     */
    private final ImmutableSetMultimap<PersonId, EntityMemberRole> _oldRoles;
    private final ImmutableSetMultimap<PersonId, EntityMemberRole> _newRoles;
    private final boolean _bulk;

    public EntityMembershipChangedEvent(final EntityId entityId, final ImmutableSetMultimap<PersonId, EntityMemberRole> oldRoles, final ImmutableSetMultimap<PersonId, EntityMemberRole> newRoles, final boolean bulk) {
        _entityId = entityId;
        _oldRoles = oldRoles;
        _newRoles = newRoles;
        _bulk = bulk;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * @return the roles per person before
     */
    @Nonnull
    public ImmutableSetMultimap<PersonId, EntityMemberRole> getOldRoles() {
        return _oldRoles;
    }

    /**
     * @return the roles per person after
     */
    @Nonnull
    public ImmutableSetMultimap<PersonId, EntityMemberRole> getNewRoles() {
        return _newRoles;
    }

    /**
     * @return true for a change of many members at once (import, migration)
     */
    public boolean isBulk() {
        return _bulk;
    }

    /**
     * Both multimaps are printed in full, so for a bulk change the string can grow large.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("oldRoles", _oldRoles)
            .add("newRoles", _newRoles)
            .add("bulk", _bulk)
            .toString();
    }
}
