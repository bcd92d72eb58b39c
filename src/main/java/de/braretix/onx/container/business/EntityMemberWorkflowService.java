package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The member workflow of entities: joining, join requests, invitations, leaving and the changes a
 * manager makes.
 */
public interface EntityMemberWorkflowService {

    /**
     * The user becomes member (or asks to join if he may only ask).
     */
    void joinEntity(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * The person who leaves is passed separately from the user in the authorization context.
     */
    void leaveEntity(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * The batch form of leaveEntity, which also takes MemberChangeOptions for all the given
     * entities.
     */
    void leaveEntities(@Nonnull ImmutableSet<EntityId> entityIds, @Nonnull PersonId personId, @Nonnull MemberChangeOptions options,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Acts on the user's own invitation; no person id is passed.
     */
    void acceptInvitation(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    void rejectInvitationToEntity(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * This overload takes the caller's event collector, so the events can be gathered with those
     * of a wider change.
     */
    void rejectInvitationToEntity(@Nonnull EntityId entityId, @Nonnull ServerEventCollector eventCollector,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Withdraws only the user's own request, as there is no person id parameter.
     */
    void withdrawJoinRequest(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Answers one person's request for a single entity, while declineJoinRequest takes several
     * entities at once.
     */
    void acceptJoinRequest(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    void declineJoinRequest(@Nonnull ImmutableSet<EntityId> entityIds, @Nonnull PersonId personId,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A manager gives the persons the role.
     *
     * @return what happened per person
     */
    @Nonnull
    ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds,
            @Nonnull EntityMemberRole role, @Nonnull MemberChangeOptions options, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A manager makes the persons members, whatever their state was.
     */
    void moveToMemberList(@Nonnull EntityId entityId, @Nonnull Set<PersonId> personIds, @Nonnull MemberChangeOptions options,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A manager removes the persons from the entity.
     */
    void removeMembersFromEntity(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
