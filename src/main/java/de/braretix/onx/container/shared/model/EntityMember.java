/*
 * Records the roles of one person in one entity and whether that membership comes from a parent
 * entity. The static functions and predicates let Guava collection utilities pull out ids or
 * roles, or split direct from inherited memberships. The constructors and setRoles store an
 * immutable copy of the roles, and setRoles turns null into the shared empty set. A membership
 * counts as inherited exactly when its InheritsRole is not null, and isInherited, both predicates
 * and toString read that field.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The membership of a person in an entity: the roles he has there. A membership is either direct
 * or inherited from a parent entity ({@link #getInheritsRole()} not null).
 */
public class EntityMember implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Function<EntityMember, PersonId> GET_PERSON_ID = new Function<EntityMember, PersonId>() {
        @Override
        public PersonId apply(@Nullable final EntityMember input) {
            // Maps a null member to null instead of throwing, so a transform over a list with null
            // entries yields null ids.
            return input != null ? input.getPersonId() : null;
        }
    };

    public static final Function<EntityMember, EntityId> GET_ENTITY_ID = new Function<EntityMember, EntityId>() {
        @Override
        public EntityId apply(@Nullable final EntityMember input) {
            return input != null ? input.getEntityId() : null;
        }
    };

    public static final Function<EntityMember, ImmutableSet<EntityMemberRole>> GET_ROLES =
            new Function<EntityMember, ImmutableSet<EntityMemberRole>>() {
                @Override
                public ImmutableSet<EntityMemberRole> apply(@Nullable final EntityMember input) {
                    // A null member gives the empty role set instead of null, so the result can be
                    // iterated without a check.
                    return input != null ? input.getRoles() : EntityMemberRoles.EMPTY;
                }
            };

    /**
     * True for the memberships held in the entity itself.
     */
    public static final Predicate<EntityMember> DIRECT_MEMBER = new Predicate<EntityMember>() {
        @Override
        public boolean apply(@Nullable final EntityMember input) {
            // A null member is neither direct nor inherited; both predicates reject it.
            return input != null && !input.isInherited();
        }
    };

    /**
     * True for the memberships inherited from a parent entity.
     */
    public static final Predicate<EntityMember> INHERITED_MEMBER = new Predicate<EntityMember>() {
        @Override
        public boolean apply(@Nullable final EntityMember input) {
            return input != null && input.isInherited();
        }
    };

    private EntityId _entityId;
    private PersonId _personId;
    /**
     * Defaults to the empty set, so getRoles returns a set after the no-argument constructor.
     */
    private ImmutableSet<EntityMemberRole> _roles = EntityMemberRoles.EMPTY;
    private InheritsRole _inheritsRole;

    /**
     * For serialization and the persistence layer.
     */
    public EntityMember() {
        // For serialization
    }

    public EntityMember(@Nonnull final EntityId entityId, @Nonnull final PersonId personId, @Nonnull final Set<EntityMemberRole> roles) {
        // Passes no InheritsRole, so this constructor always creates a direct membership.
        this(entityId, personId, roles, null);
    }

    public EntityMember(@Nonnull final EntityId entityId, @Nonnull final PersonId personId, @Nonnull final Set<EntityMemberRole> roles,
            @Nullable final InheritsRole inheritsRole) {
        _entityId = entityId;
        _personId = personId;
        // ImmutableSet.copyOf throws NullPointerException on a null set or a null element.
        // setRoles instead maps a null set to the empty set.
        _roles = ImmutableSet.copyOf(roles);
        _inheritsRole = inheritsRole;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getRoles() {
        return _roles;
    }

    public void setRoles(@Nullable final Set<EntityMemberRole> roles) {
        // Null becomes the shared empty set instead of being stored, so getRoles never returns
        // null after this call.
        _roles = roles != null ? ImmutableSet.copyOf(roles) : EntityMemberRoles.EMPTY;
    }

    /**
     * @return how the membership is inherited from a parent entity, or null for a direct membership
     */
    @CheckForNull
    public InheritsRole getInheritsRole() {
        return _inheritsRole;
    }

    public void setInheritsRole(@Nullable final InheritsRole inheritsRole) {
        _inheritsRole = inheritsRole;
    }

    public boolean isInherited() {
        // The only test of inheritance: setting InheritsRole to null turns the membership into a
        // direct one.
        return _inheritsRole != null;
    }

    @Override
    public String toString() {
        // A direct member prints as the class name followed by "[entityId, personId, roles]"; an
        // inherited one adds its InheritsRole as a fourth item.
        return getClass().getName() + "[" + _entityId + ", " + _personId + ", " + _roles
                + (_inheritsRole != null ? ", " + _inheritsRole : "") + "]";
    }
}
