package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSortedSet;

import java.io.Serializable;

/**
 * A badge of an entity with the roles the user holds in it.
 */
public class EntityBadgeWithRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityBadge _badge;

    /**
     * A sorted set, so the roles are always presented in the set's sort order, whatever order they
     * were added in.
     */
    private ImmutableSortedSet<EntityMemberRole> _roles;

    protected EntityBadgeWithRole() {
        // for GWT serialization
    }

    /**
     * Both values are stored as passed, without a null check.
     */
    public EntityBadgeWithRole(final EntityBadge badge, final ImmutableSortedSet<EntityMemberRole> roles) {
        _badge = badge;
        _roles = roles;
    }

    public EntityBadge getBadge() {
        return _badge;
    }

    public ImmutableSortedSet<EntityMemberRole> getRoles() {
        return _roles;
    }
}
