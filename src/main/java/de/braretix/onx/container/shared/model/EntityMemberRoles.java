package de.braretix.onx.container.shared.model;

import static de.braretix.onx.container.shared.model.EntityMemberRole.ADMIN;
import static de.braretix.onx.container.shared.model.EntityMemberRole.CO_ADMIN;
import static de.braretix.onx.container.shared.model.EntityMemberRole.EVENT_HAS_REJECTED_INVITATION;
import static de.braretix.onx.container.shared.model.EntityMemberRole.EVENT_IS_ATTENDING;
import static de.braretix.onx.container.shared.model.EntityMemberRole.EVENT_IS_INVITED;
import static de.braretix.onx.container.shared.model.EntityMemberRole.EVENT_IS_MAYBE_ATTENDING;
import static de.braretix.onx.container.shared.model.EntityMemberRole.EVENT_IS_NOT_ATTENDING;
import static de.braretix.onx.container.shared.model.EntityMemberRole.EVENT_IS_ON_WAITINGLIST;
import static de.braretix.onx.container.shared.model.EntityMemberRole.HAS_REJECTED;
import static de.braretix.onx.container.shared.model.EntityMemberRole.HAS_SENT_JOINREQUEST;
import static de.braretix.onx.container.shared.model.EntityMemberRole.IS_UNDECIDED;
import static de.braretix.onx.container.shared.model.EntityMemberRole.MEMBER;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The groups of {@link EntityMemberRole}s and the checks on the role set of a member.
 */
public final class EntityMemberRoles {

    public static final ImmutableSet<EntityMemberRole> EMPTY = ImmutableSet.of();

    public static final ImmutableSet<EntityMemberRole> ADMIN_OR_COADMIN = ImmutableSet.of(ADMIN, CO_ADMIN);

    /**
     * The states of the member workflow; a person has at most one of them in an entity.
     */
    public static final ImmutableSet<EntityMemberRole> ALL_MEMBER_STATUS =
            ImmutableSet.of(MEMBER, HAS_REJECTED, HAS_SENT_JOINREQUEST, IS_UNDECIDED, EntityMemberRole.HAS_INVITATION);

    /**
     * The member states apart from having rejected.
     */
    public static final ImmutableSet<EntityMemberRole> MEMBERSTATUS_EXCEPT_HAS_REJECTED =
            ImmutableSet.of(MEMBER, HAS_SENT_JOINREQUEST, IS_UNDECIDED, EntityMemberRole.HAS_INVITATION);

    /**
     * The states of the event workflow; a person has at most one of them in an event.
     */
    public static final ImmutableSet<EntityMemberRole> ALL_EVENT_STATUS = ImmutableSet.of(EVENT_IS_ATTENDING,
            EVENT_IS_NOT_ATTENDING, EVENT_IS_MAYBE_ATTENDING, EVENT_IS_ON_WAITINGLIST, EVENT_IS_INVITED,
            EVENT_HAS_REJECTED_INVITATION);

    /**
     * The invitations of both workflows.
     */
    public static final ImmutableSet<EntityMemberRole> HAS_INVITATION = ImmutableSet.of(EntityMemberRole.HAS_INVITATION, EVENT_IS_INVITED);

    /**
     * The roles that give the rights of a member: membership, administration and taking part in an
     * event.
     */
    public static final ImmutableSet<EntityMemberRole> HAS_MEMBER_RIGHTS = ImmutableSet.of(MEMBER, ADMIN, CO_ADMIN,
            EVENT_IS_ATTENDING, EVENT_IS_MAYBE_ATTENDING, EVENT_IS_ON_WAITINGLIST);

    /**
     * The roles of the persons that are shown as members of an entity.
     */
    public static final ImmutableSet<EntityMemberRole> VISIBLE_MEMBER = HAS_MEMBER_RIGHTS;

    private EntityMemberRoles() {
        // utility class
    }

    /**
     * Comparators over the role sets of members.
     */
    public static final class Comperators {

        /**
         * Administrators first, then co-administrators, then all others.
         */
        public static final Comparator<Set<EntityMemberRole>> ADMINS_FIRST = new Comparator<Set<EntityMemberRole>>() {
            @Override
            public int compare(final Set<EntityMemberRole> o1, final Set<EntityMemberRole> o2) {
                // The subtraction cannot overflow because ranks are 0 to 2. Example: {ADMIN}
                // against {MEMBER} gives 0 - 2 = -2. A set that holds both ADMIN and CO_ADMIN
                // ranks as admin.
                return rank(o1) - rank(o2);
            }

            private int rank(final Set<EntityMemberRole> roles) {
                if (roles.contains(ADMIN)) {
                    return 0;
                }
                return roles.contains(CO_ADMIN) ? 1 : 2;
            }
        };

        private Comperators() {
            // constants only
        }
    }

    /**
     * Returns true at the first role of anyOf found in roles. An empty anyOf always gives false.
     * There is one contains call on roles per entry of anyOf, so a Set keeps each call cheap.
     */
    public static boolean hasAnyRoleOf(@Nonnull final Collection<? extends EntityMemberRole> roles,
            @Nonnull final Collection<? extends EntityMemberRole> anyOf) {
        for (final EntityMemberRole role : anyOf) {
            if (roles.contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a predicate that is true for the role sets that contain any of the given roles
     */
    @Nonnull
    public static Predicate<Collection<? extends EntityMemberRole>> hasAnyRolePredicate(@Nonnull final Set<EntityMemberRole> anyOf) {
        // Copied once, so later changes to the caller's set do not change the predicate.
        final ImmutableSet<EntityMemberRole> roles = ImmutableSet.copyOf(anyOf);
        return new Predicate<Collection<? extends EntityMemberRole>>() {
            @Override
            public boolean apply(@Nullable final Collection<? extends EntityMemberRole> input) {
                // A null role set is never matched.
                return input != null && hasAnyRoleOf(input, roles);
            }
        };
    }

    public static boolean isMember(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(MEMBER);
    }

    public static boolean isAdmin(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(ADMIN);
    }

    public static boolean isCoAdmin(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(CO_ADMIN);
    }

    public static boolean isAdminOrCoAdmin(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, ADMIN_OR_COADMIN);
    }

    public static boolean hasRejected(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(HAS_REJECTED);
    }

    public static boolean hasSentJoinRequest(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(HAS_SENT_JOINREQUEST);
    }

    public static boolean isUndecided(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(IS_UNDECIDED);
    }

    public static boolean hasInvitation(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.HAS_INVITATION);
    }

    public static boolean hasEventInvitation(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(EVENT_IS_INVITED);
    }

    public static boolean isAttendingEvent(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return roles.contains(EVENT_IS_ATTENDING);
    }

    /**
     * @return true if the roles contain a state of the member workflow
     */
    public static boolean hasStatus(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        // Only member workflow states count; an event state alone gives false.
        return hasAnyRoleOf(roles, ALL_MEMBER_STATUS);
    }

    public static boolean hasMemberRights(@Nonnull final Collection<? extends EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, HAS_MEMBER_RIGHTS);
    }

    /**
     * Removes the roles to remove and adds the roles to add. A state of the member or of the event
     * workflow that is added replaces the other states of the same workflow, since a person has at
     * most one of them.
     */
    @Nonnull
    public static ImmutableSet<EntityMemberRole> replaceRoles(@Nonnull final Collection<? extends EntityMemberRole> currentRoles,
            @Nonnull final Collection<? extends EntityMemberRole> rolesToRemove, @Nonnull final Collection<? extends EntityMemberRole> rolesToAdd) {
        // Keeps the order of the current roles, and roles that are added are appended after them.
        final Set<EntityMemberRole> result = new LinkedHashSet<EntityMemberRole>(currentRoles);
        // Removal runs before adding, so a role that is both removed and added ends up present.
        result.removeAll(rolesToRemove);
        // Adding any member state first drops all member states, and the added ones come back
        // below. Example: current {MEMBER, ADMIN}, remove {}, add {HAS_REJECTED} gives {ADMIN,
        // HAS_REJECTED}. Adding two states of one workflow at once keeps both.
        if (hasAnyRoleOf(rolesToAdd, ALL_MEMBER_STATUS)) {
            result.removeAll(ALL_MEMBER_STATUS);
        }
        // Works the same way for the event workflow and leaves the member states alone.
        if (hasAnyRoleOf(rolesToAdd, ALL_EVENT_STATUS)) {
            result.removeAll(ALL_EVENT_STATUS);
        }
        result.addAll(rolesToAdd);
        // The returned set keeps that insertion order and cannot be changed by callers.
        return ImmutableSet.copyOf(result);
    }
}
