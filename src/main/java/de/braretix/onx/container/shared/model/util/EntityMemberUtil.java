/*
 * Predicates and filters over entity members, built on the role checks of EntityMemberRoles
 * applied to each member's role set. The role-set predicate is the core: the single-role overloads
 * wrap their role in a one-element set and delegate, and the filters apply that predicate lazily
 * through a FluentIterable. A separate predicate matches members by first and last name, and two
 * collectors gather the person ids or entity ids of members into ordered sets.
 */
package de.braretix.onx.container.shared.model.util;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks and filters on {@link EntityMember}s by their roles.
 */
public final class EntityMemberUtil {

    private EntityMemberUtil() {
        // utility class
    }

    /**
     * @return a predicate that is true for the members with any of the roles
     */
    @Nonnull
    public static Predicate<EntityMember> composeRoleFilterPredicate(@Nonnull final Set<EntityMemberRole> roles) {
        // Copying the roles fixes the set when the predicate is made, so later changes to the
        // caller's set do not alter it.
        final ImmutableSet<EntityMemberRole> anyOf = ImmutableSet.copyOf(roles);
        return new Predicate<EntityMember>() {
            @Override
            public boolean apply(@Nullable final EntityMember input) {
                // A null member never matches, so filtering an iterable that holds nulls drops
                // them instead of failing.
                return input != null && EntityMemberRoles.hasAnyRoleOf(input.getRoles(), anyOf);
            }
        };
    }

    /**
     * @return a predicate that is true for the members with the role
     */
    @Nonnull
    public static Predicate<EntityMember> composeRoleFilterPredicate(@Nonnull final EntityMemberRole role) {
        return composeRoleFilterPredicate(ImmutableSet.of(role));
    }

    /**
     * @return the members with any of the roles
     */
    @Nonnull
    public static <T extends EntityMember> FluentIterable<T> filterByRoles(@Nonnull final Iterable<T> members,
            @Nonnull final Set<EntityMemberRole> roles) {
        // The filter is lazy: the members are read each time the result is iterated, so later
        // changes to a mutable source show up in later iterations.
        return FluentIterable.from(members).filter(composeRoleFilterPredicate(roles));
    }

    /**
     * @return the members with the role
     */
    @Nonnull
    public static <T extends EntityMember> FluentIterable<T> filterByRoles(@Nonnull final Iterable<T> members,
            @Nonnull final EntityMemberRole role) {
        return filterByRoles(members, ImmutableSet.of(role));
    }

    /**
     * @return a predicate that is true for the members whose first or last name (or both, in either
     *         order) contain the query, ignoring case; a blank query matches every member
     */
    @Nonnull
    public static Predicate<EntityMemberWithPerson> matchSearchQuery(@Nullable final String query) {
        // The query is trimmed and lowercased once here, for example "  Anna " becomes "anna"; a
        // null or whitespace-only query becomes empty and makes the predicate match every non-null
        // member.
        final String q = query != null ? query.trim().toLowerCase() : "";
        return new Predicate<EntityMemberWithPerson>() {
            @Override
            public boolean apply(@Nullable final EntityMemberWithPerson input) {
                if (input == null) {
                    return false;
                }
                if (q.isEmpty()) {
                    return true;
                }
                // Missing names count as empty strings, so a member with only a last name still
                // matches on that name.
                final String first = input.getFirstName() != null ? input.getFirstName().toLowerCase() : "";
                final String last = input.getLastName() != null ? input.getLastName().toLowerCase() : "";
                // The three joined forms let a query span both names. For first "Anna" and last
                // "Berg", the query "anna b" matches "anna berg" and "berg, an" matches "berg,
                // anna", but "anna, berg" matches none of the forms.
                return (first + " " + last).contains(q) || (last + " " + first).contains(q) || (last + ", " + first).contains(q);
            }
        };
    }

    @Nonnull
    public static ImmutableSet<PersonId> transformToPersonIdSet(@Nonnull final Iterable<? extends EntityMember> members) {
        // Duplicate person ids collapse to one entry, and the set keeps the order in which ids
        // first appear.
        final ImmutableSet.Builder<PersonId> result = ImmutableSet.builder();
        for (final EntityMember member : members) {
            result.add(member.getPersonId());
        }
        return result.build();
    }

    @Nonnull
    public static ImmutableSet<EntityId> transformToEntityIdSet(@Nonnull final Iterable<? extends EntityMember> members) {
        // Members of the same entity yield one entity id, in order of first appearance.
        final ImmutableSet.Builder<EntityId> result = ImmutableSet.builder();
        for (final EntityMember member : members) {
            result.add(member.getEntityId());
        }
        return result.build();
    }

    /**
     * Each check below reads only the member's role set and leaves the decision to the method of
     * the same name in EntityMemberRoles.
     */
    public static boolean isMember(@Nonnull final EntityMember member) {
        return EntityMemberRoles.isMember(member.getRoles());
    }

    public static boolean isAdminOrCoAdmin(@Nonnull final EntityMember member) {
        return EntityMemberRoles.isAdminOrCoAdmin(member.getRoles());
    }

    public static boolean hasInvitation(@Nonnull final EntityMember member) {
        return EntityMemberRoles.hasInvitation(member.getRoles());
    }

    public static boolean hasRejected(@Nonnull final EntityMember member) {
        return EntityMemberRoles.hasRejected(member.getRoles());
    }

    public static boolean hasSentJoinRequest(@Nonnull final EntityMember member) {
        return EntityMemberRoles.hasSentJoinRequest(member.getRoles());
    }

    public static boolean isUndecided(@Nonnull final EntityMember member) {
        return EntityMemberRoles.isUndecided(member.getRoles());
    }

    public static boolean hasMemberRights(@Nonnull final EntityMember member) {
        return EntityMemberRoles.hasMemberRights(member.getRoles());
    }

    /**
     * @return true if the member is listed among the members of the entity
     */
    public static boolean isShownAsMember(@Nonnull final EntityMember member) {
        // Visibility is a separate test from isMember: it holds when the member has any role in
        // the VISIBLE_MEMBER set.
        return EntityMemberRoles.hasAnyRoleOf(member.getRoles(), EntityMemberRoles.VISIBLE_MEMBER);
    }
}
