package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link EntityMember} together with the name of the person, for lists sorted and filtered by
 * name.
 */
public class EntityMemberWithPerson extends EntityMember {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the last name of the member; an unknown last name gives the empty string.
     */
    public static final Function<EntityMemberWithPerson, String> LASTNAME = new Function<EntityMemberWithPerson, String>() {
        @Override
        public String apply(@Nullable final EntityMemberWithPerson input) {
            // Never null, so it can serve as a sort key. Members without a last name come before
            // all others in natural string order.
            return input != null && input.getLastName() != null ? input.getLastName() : "";
        }
    };

    /**
     * Either name may be null, as the constructor accepts.
     */
    private String _firstName;
    private String _lastName;
    /** whether the person is active (activated and not blocked) */
    private boolean _active = true;

    /**
     * For serialization and the persistence layer.
     */
    public EntityMemberWithPerson() {
        // For serialization
    }

    /**
     * The constructor does not set _active, so it keeps its default of true.
     */
    public EntityMemberWithPerson(@Nonnull final EntityId entityId, @Nonnull final PersonId personId,
            @Nonnull final Set<EntityMemberRole> roles, @Nullable final InheritsRole inheritsRole,
            @Nullable final String firstName, @Nullable final String lastName) {
        super(entityId, personId, roles, inheritsRole);
        _firstName = firstName;
        _lastName = lastName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(final String firstName) {
        _firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(final String lastName) {
        _lastName = lastName;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        _active = active;
    }

    /**
     * True when the person is active and a member with member rights or an inherited member.
     */
    public boolean isActiveMember() {
        // An inherited member counts even without member rights of its own. An inactive person is
        // never an active member, whatever the roles.
        return _active && (isInherited() || EntityMemberRoles.hasAnyRoleOf(getRoles(), EntityMemberRoles.HAS_MEMBER_RIGHTS));
    }
}
