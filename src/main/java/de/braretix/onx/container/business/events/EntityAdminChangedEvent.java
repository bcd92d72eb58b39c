/*
 * Immutable server event for a change of one person's administrative roles in one entity, carrying
 * the role sets before and after the change. The isAdmin and isCoAdmin checks look only at the new
 * set. To tell a gained role from a kept one, compare the new set with the old set.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the administration role of a person in an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityAdminChangedEvent implements ServerEvent {

    private final EntityId _entityId;
    private final PersonId _personId;
    private final ImmutableSet<EntityMemberRole> _oldRoles;
    private final ImmutableSet<EntityMemberRole> _newRoles;

    /**
     * Both role sets are stored as passed, without a copy. Either set may be empty; for example,
     * the old set is {} and the new set is {ADMIN} when the admin role is first given.
     */
    public EntityAdminChangedEvent(final EntityId entityId, final PersonId personId, final ImmutableSet<EntityMemberRole> oldRoles, final ImmutableSet<EntityMemberRole> newRoles) {
        _entityId = entityId;
        _personId = personId;
        _oldRoles = oldRoles;
        _newRoles = newRoles;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * @return the roles before
     */
    @Nonnull
    public ImmutableSet<EntityMemberRole> getOldRoles() {
        return _oldRoles;
    }

    /**
     * @return the roles after
     */
    @Nonnull
    public ImmutableSet<EntityMemberRole> getNewRoles() {
        return _newRoles;
    }

    /**
     * @return true if the person is administrator now
     */
    public boolean isAdmin() {
        // Example: an old set of {ADMIN} and a new set of {ADMIN, CO_ADMIN} give true here,
        // although the admin role did not change.
        return _newRoles.contains(EntityMemberRole.ADMIN);
    }

    /**
     * @return true if the person is co-administrator now
     */
    public boolean isCoAdmin() {
        // This check is independent of isAdmin. A new set holding both roles makes both checks
        // true, and a set holding neither makes both false.
        return _newRoles.contains(EntityMemberRole.CO_ADMIN);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("personId", _personId)
            .add("oldRoles", _oldRoles)
            .add("newRoles", _newRoles)
            .toString();
    }
}
