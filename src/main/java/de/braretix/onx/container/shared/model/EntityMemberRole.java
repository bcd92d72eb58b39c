package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The role of a person in an entity. The predefined roles are the constants; roles configured for
 * an entity type are dynamic roles made by {@link #valueOf(String)}. Each name has exactly one
 * instance; GWT-RPC sends the name only (see EntityMemberRole_CustomFieldSerializer). Roles order as
 * the constants are declared, dynamic roles after them by name.
 */
public final class EntityMemberRole implements RoleOrInheritedRole, Comparable<EntityMemberRole>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The known roles by name, the predefined ones first.
     */
    private static final Map<String, EntityMemberRole> BY_NAME = new LinkedHashMap<String, EntityMemberRole>();

    /**
     * A member of the entity.
     */
    public static final EntityMemberRole MEMBER = predefined("MEMBER", 0);

    /**
     * The administrator of the entity.
     */
    public static final EntityMemberRole ADMIN = predefined("ADMIN", 1);

    /**
     * A co-administrator of the entity.
     */
    public static final EntityMemberRole CO_ADMIN = predefined("CO_ADMIN", 2);

    /**
     * Has rejected the invitation to become a member.
     */
    public static final EntityMemberRole HAS_REJECTED = predefined("HAS_REJECTED", 3);

    /**
     * Has asked to become a member.
     */
    public static final EntityMemberRole HAS_SENT_JOINREQUEST = predefined("HAS_SENT_JOINREQUEST", 4);

    /**
     * Was recommended the entity and has not decided yet.
     */
    public static final EntityMemberRole IS_UNDECIDED = predefined("IS_UNDECIDED", 5);

    /**
     * Is invited to become a member.
     */
    public static final EntityMemberRole HAS_INVITATION = predefined("HAS_INVITATION", 6);

    /**
     * Attends the event.
     */
    public static final EntityMemberRole EVENT_IS_ATTENDING = predefined("EVENT_IS_ATTENDING", 7);

    /**
     * Does not attend the event.
     */
    public static final EntityMemberRole EVENT_IS_NOT_ATTENDING = predefined("EVENT_IS_NOT_ATTENDING", 8);

    /**
     * Maybe attends the event.
     */
    public static final EntityMemberRole EVENT_IS_MAYBE_ATTENDING = predefined("EVENT_IS_MAYBE_ATTENDING", 9);

    /**
     * Is on the waiting list of the event (its participant limit is reached).
     */
    public static final EntityMemberRole EVENT_IS_ON_WAITINGLIST = predefined("EVENT_IS_ON_WAITINGLIST", 10);

    /**
     * Is invited to the event.
     */
    public static final EntityMemberRole EVENT_IS_INVITED = predefined("EVENT_IS_INVITED", 11);

    /**
     * Has rejected the invitation to the event.
     */
    public static final EntityMemberRole EVENT_HAS_REJECTED_INVITATION = predefined("EVENT_HAS_REJECTED_INVITATION", 12);

    /**
     * Equality and hash use only this name. That agrees with compareTo because valueOf returns the
     * constant for a predefined name, so no dynamic role shares a constant's name.
     */
    private String _name;

    /**
     * Position among the predefined roles; -1 for a dynamic role.
     */
    private int _ordinal;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    private EntityMemberRole() {
        // For serialization
    }

    private EntityMemberRole(@Nonnull final String name, final int ordinal) {
        _name = name;
        _ordinal = ordinal;
    }

    /**
     * Only the constant initializers call this. BY_NAME is declared above them so the map exists
     * when they run; declaring it below would throw NullPointerException during class
     * initialization.
     */
    private static EntityMemberRole predefined(final String name, final int ordinal) {
        final EntityMemberRole result = new EntityMemberRole(name, ordinal);
        BY_NAME.put(name, result);
        return result;
    }

    /**
     * @return the predefined role of the name, or the dynamic role of that name (made on first use)
     * @throws IllegalArgumentException for a null or blank name
     */
    @Nonnull
    public static EntityMemberRole valueOf(@Nullable final String name) {
        // Only this check uses the trimmed name. A name like "ADMIN " with a trailing space passes
        // and becomes a dynamic role distinct from ADMIN.
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("No valid member role name: '" + name + "'");
        }
        // Lookup and insert run under one lock, so two threads asking for the same new name get
        // the same instance. Dynamic roles are never removed, so the map grows with every new
        // name.
        synchronized (BY_NAME) {
            EntityMemberRole result = BY_NAME.get(name);
            if (result == null) {
                result = new EntityMemberRole(name, -1);
                BY_NAME.put(name, result);
            }
            return result;
        }
    }

    /**
     * @return the known role of the name, or null
     */
    @CheckForNull
    public static EntityMemberRole getByName(@Nullable final String name) {
        // Uses the same lock as valueOf because LinkedHashMap is not thread-safe. Unlike valueOf,
        // an unknown name creates no role here.
        synchronized (BY_NAME) {
            return name != null ? BY_NAME.get(name) : null;
        }
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return true for a role configured for an entity type, false for a predefined role
     */
    public boolean isDynamic() {
        return _ordinal < 0;
    }

    /**
     * Calls the visitor method of this role; dynamic roles go to
     * {@link Visitor#visitDynamicRole(EntityMemberRole)}.
     */
    public <T> T accept(@Nonnull final Visitor<T> visitor) {
        // The cases must match the ordinals given to the constants. A new predefined constant
        // needs its own case and Visitor method, or it falls into default and is visited as a
        // dynamic role.
        switch (_ordinal) {
        case 0:
            return visitor.visitMember();
        case 1:
            return visitor.visitAdmin();
        case 2:
            return visitor.visitCoAdmin();
        case 3:
            return visitor.visitRejected();
        case 4:
            return visitor.visitHasSentJoinRequest();
        case 5:
            return visitor.visitIsUndecided();
        case 6:
            return visitor.visitHasInvitation();
        case 7:
            return visitor.visitIsAttendingTheEvent();
        case 8:
            return visitor.visitIsNotAttendingTheEvent();
        case 9:
            return visitor.visitIsMaybeAttendingTheEvent();
        case 10:
            return visitor.visitIsOnWaitinglistForEvent();
        case 11:
            return visitor.visitIsInvitedToEvent();
        case 12:
            return visitor.visitHasRejectedTheEventInvitation();
        default:
            return visitor.visitDynamicRole(this);
        }
    }

    /**
     * This overload is picked when the argument's static type is RoleOrInheritedRole.Visitor. It
     * does not dispatch per role as the other accept does.
     */
    @Override
    public <T> T accept(@Nonnull final RoleOrInheritedRole.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public int compareTo(@Nonnull final EntityMemberRole o) {
        // Every dynamic role sorts after every predefined one. Example: MEMBER < CO_ADMIN <
        // EVENT_HAS_REJECTED_INVITATION < a dynamic "COACH".
        if (isDynamic() != o.isDynamic()) {
            return isDynamic() ? 1 : -1;
        }
        if (!isDynamic()) {
            return _ordinal < o._ordinal ? -1 : (_ordinal == o._ordinal ? 0 : 1);
        }
        // Dynamic roles order by String.compareTo, which is case-sensitive: "Zeta" sorts before
        // "alpha".
        return _name.compareTo(o._name);
    }

    /**
     * Keeps one instance per name when a role is read back by Java serialization.
     */
    private Object readResolve() {
        // A predefined name resolves to its constant, and an unknown name registers a new dynamic
        // role.
        return valueOf(_name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof EntityMemberRole && _name.equals(((EntityMemberRole) obj)._name);
    }

    /**
     * @return the name, which is also the form stored in the database
     */
    @Override
    public String toString() {
        return _name;
    }

    /**
     * Visitor over the roles, one method per predefined role.
     */
    public interface Visitor<T> {

        T visitMember();

        T visitAdmin();

        T visitCoAdmin();

        T visitRejected();

        T visitHasSentJoinRequest();

        T visitIsUndecided();

        T visitHasInvitation();

        T visitIsAttendingTheEvent();

        T visitIsNotAttendingTheEvent();

        T visitIsMaybeAttendingTheEvent();

        T visitIsOnWaitinglistForEvent();

        T visitIsInvitedToEvent();

        T visitHasRejectedTheEventInvitation();

        /**
         * Gets the role itself, since dynamic roles are told apart only by their name.
         */
        T visitDynamicRole(@Nonnull EntityMemberRole dynamicRole);
    }

    /**
     * A {@link Visitor} that answers {@link #getDefault()} for every role it does not override.
     */
    public abstract static class DefaultVisitor<T> implements Visitor<T>, Function<EntityMemberRole, T> {

        /**
         * @return the result for the roles not handled specially
         */
        protected abstract T getDefault();

        /**
         * Visits the role with this visitor; so the visitor can be used as a function of roles.
         */
        @Override
        public T apply(@Nullable final EntityMemberRole role) {
            // A null role gives null, and getDefault() is not called.
            return role != null ? role.accept(this) : null;
        }

        @Override
        public T visitMember() {
            return getDefault();
        }

        @Override
        public T visitAdmin() {
            return getDefault();
        }

        @Override
        public T visitCoAdmin() {
            return getDefault();
        }

        @Override
        public T visitRejected() {
            return getDefault();
        }

        @Override
        public T visitHasSentJoinRequest() {
            return getDefault();
        }

        @Override
        public T visitIsUndecided() {
            return getDefault();
        }

        @Override
        public T visitHasInvitation() {
            return getDefault();
        }

        @Override
        public T visitIsAttendingTheEvent() {
            return getDefault();
        }

        @Override
        public T visitIsNotAttendingTheEvent() {
            return getDefault();
        }

        @Override
        public T visitIsMaybeAttendingTheEvent() {
            return getDefault();
        }

        @Override
        public T visitIsOnWaitinglistForEvent() {
            return getDefault();
        }

        @Override
        public T visitIsInvitedToEvent() {
            return getDefault();
        }

        @Override
        public T visitHasRejectedTheEventInvitation() {
            return getDefault();
        }

        @Override
        public T visitDynamicRole(@Nonnull final EntityMemberRole dynamicRole) {
            return getDefault();
        }
    }
}
