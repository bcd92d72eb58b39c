package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Helpers for role names and the mapping of static roles to the member roles of an entity.
 */
public final class Roles {

    /**
     * The member roles that give a static role on an entity. A static role missing here maps to
     * the empty set and is never held through a membership. An admin also counts as co-admin.
     */
    public static final ImmutableSetMultimap<StaticRole, EntityMemberRole> STATIC_ROLE_MAPPING = ImmutableSetMultimap
            .<StaticRole, EntityMemberRole> builder()
            .put(StaticPredefinedRole.ENTITY_MEMBER, EntityMemberRole.MEMBER)
            .put(StaticPredefinedRole.ENTITY_ADMIN, EntityMemberRole.ADMIN)
            .putAll(StaticPredefinedRole.ENTITY_CO_ADMIN, EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN)
            .put(StaticPredefinedRole.ENTITY_HAS_REJECTED, EntityMemberRole.HAS_REJECTED)
            .put(StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST, EntityMemberRole.HAS_SENT_JOINREQUEST)
            .put(StaticPredefinedRole.ENTITY_UNDECIDED, EntityMemberRole.IS_UNDECIDED)
            .put(StaticPredefinedRole.ENTITY_HAS_INVITATION, EntityMemberRole.HAS_INVITATION)
            .put(StaticPredefinedRole.EVENT_IS_ATTENDING, EntityMemberRole.EVENT_IS_ATTENDING)
            .put(StaticPredefinedRole.EVENT_IS_NOT_ATTENDING, EntityMemberRole.EVENT_IS_NOT_ATTENDING)
            .put(StaticPredefinedRole.EVENT_IS_MAYBE_ATTENDING, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)
            .put(StaticPredefinedRole.EVENT_IS_ON_WAITINGLIST, EntityMemberRole.EVENT_IS_ON_WAITINGLIST)
            .put(StaticPredefinedRole.EVENT_IS_INVITED, EntityMemberRole.EVENT_IS_INVITED)
            .put(StaticPredefinedRole.EVENT_HAS_REJECTED_INVITATION, EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)
            .build();

    /**
     * There are no instances. This class holds only static helpers.
     */
    private Roles() {
    }

    /**
     * @return the role names that are in both sets, in the order of the first set
     */
    @Nonnull
    public static ImmutableSet<String> intersectRoles(@Nonnull final Set<String> roles, @Nonnull final Set<String> allowedRoles) {
        // Sets.intersection is a live view that iterates the first set. Copying fixes the result,
        // so later changes to either set do not reach it. If either set is empty, the result is
        // empty.
        return ImmutableSet.copyOf(Sets.intersection(roles, allowedRoles));
    }
}
