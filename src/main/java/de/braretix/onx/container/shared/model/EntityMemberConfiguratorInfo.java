package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;
import java.util.Set;

/**
 * The data of the member configurator of an entity: the first page of members per role and the
 * member actions the user may do.
 */
public class EntityMemberConfiguratorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields default to empty, so the getters do not return null before the setters run.
     */
    private ImmutableSet<Action> _may = ImmutableSet.of();

    private ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMembership>> _entityMembers = ImmutableMap.of();

    public EntityMemberConfiguratorInfo() {
        // for GWT serialization
    }

    /**
     * The actions on the members the user may do.
     */
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public void setMay(final Set<? extends Action> may) {
        // The actions are copied and widened to Set<Action>. A null set or a null element throws
        // NullPointerException.
        _may = ImmutableSet.copyOf(may);
    }

    public ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMembership>> getEntityMembers() {
        return _entityMembers;
    }

    public void setEntityMembers(final ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMembership>> entityMembers) {
        // The map is stored as given. A null map is accepted and then returned by the getter.
        _entityMembers = entityMembers;
    }
}
