package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Selects the commands offered for the selected persons of a member list, by the role of the list.
 * For the list of inherited persons (who hold no role in the entity yet) only the commands that
 * take persons into the entity are offered.
 */
@ParametersAreNonnullByDefault
public class EntityMemberBatchActionCommandSelector implements EntityMemberRole.Visitor<ImmutableSet<EntityMemberActionCommand>> {

    /**
     * Only compared against MEMBER and EVENT. Assigning membership needs MEMBER, and moving
     * between event lists needs EVENT.
     */
    private final EntityMemberWorkflow _workflow;

    private final ImmutableSet<Action> _allowedActions;

    /**
     * When true, the commands that act on a person's existing place in the entity are left out:
     * making co-admin, revoking and removing from the event. Assigning membership and moving
     * between event lists are still offered.
     */
    private final boolean _inherited;

    /**
     * @param workflow       the member workflow of the entity
     * @param allowedActions the actions the user may do on the entity
     * @param inherited      true for the list of persons inherited from the parents
     */
    public EntityMemberBatchActionCommandSelector(final EntityMemberWorkflow workflow, final ImmutableSet<Action> allowedActions,
            final boolean inherited) {
        _workflow = workflow;
        _allowedActions = allowedActions;
        _inherited = inherited;
    }

    /**
     * Only static entity actions are checked. Membership in the given set decides.
     */
    private boolean may(final StaticEntityAction action) {
        return _allowedActions.contains(action);
    }

    /**
     * Commands for the lists of the member workflow (members and membership status).
     */
    @Nonnull
    private ImmutableSet<EntityMemberActionCommand> membershipCommands(final boolean assign, final boolean revoke) {
        // With neither right held, the result is empty. For example, the rejected list with both
        // rights in the MEMBER workflow gets MAKE_COADMIN and ASSIGN_MEMBERSHIP but no
        // REVOKE_MEMBERSHIP.
        final ImmutableSet.Builder<EntityMemberActionCommand> result = ImmutableSet.builder();
        if (!_inherited && may(StaticEntityAction.ENTITY_MAKE_COADMIN)) {
            result.add(EntityMemberActionCommand.MAKE_COADMIN);
        }
        if (may(StaticEntityAction.ENTITY_MANAGE_MEMBER)) {
            // The assign flag alone is not enough. Outside the MEMBER workflow no assign command
            // is offered.
            if (assign && _workflow == EntityMemberWorkflow.MEMBER) {
                result.add(EntityMemberActionCommand.ASSIGN_MEMBERSHIP);
            }
            if (revoke && !_inherited) {
                result.add(EntityMemberActionCommand.REVOKE_MEMBERSHIP);
            }
        }
        return result.build();
    }

    /**
     * Commands for the lists of the event workflow: moving to every other event list and removing
     * from the event.
     */
    @Nonnull
    private ImmutableSet<EntityMemberActionCommand> eventCommands(final EntityMemberRole listRole) {
        final ImmutableSet.Builder<EntityMemberActionCommand> result = ImmutableSet.builder();
        if (!_inherited && may(StaticEntityAction.ENTITY_MAKE_COADMIN)) {
            result.add(EntityMemberActionCommand.MAKE_COADMIN);
        }
        // Unlike making co-admin, the move and remove commands also require the EVENT workflow.
        if (may(StaticEntityAction.ENTITY_MANAGE_MEMBER) && _workflow == EntityMemberWorkflow.EVENT) {
            addMove(result, EntityMemberActionCommand.MOVE_TO_EVENT_PARTICIPANT_LIST, EntityMemberRole.EVENT_IS_ATTENDING, listRole);
            addMove(result, EntityMemberActionCommand.MOVE_TO_EVENT_WAITINGLIST, EntityMemberRole.EVENT_IS_ON_WAITINGLIST, listRole);
            addMove(result, EntityMemberActionCommand.MOVE_TO_EVENT_NOT_ATTENDING_LIST, EntityMemberRole.EVENT_IS_NOT_ATTENDING, listRole);
            addMove(result, EntityMemberActionCommand.MOVE_TO_EVENT_UNDECIDED_LIST, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING, listRole);
            if (!_inherited) {
                result.add(EntityMemberActionCommand.REMOVE_FROM_EVENT);
            }
        }
        return result.build();
    }

    /**
     * Leaves out the move to the list the persons are already on. For example, the attending list
     * gets three moves. The invited and rejected lists match no move target, so they get all four.
     */
    private static void addMove(final ImmutableSet.Builder<EntityMemberActionCommand> result, final EntityMemberActionCommand command,
            final EntityMemberRole targetRole, final EntityMemberRole listRole) {
        if (!targetRole.equals(listRole)) {
            result.add(command);
        }
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitMember() {
        // Persons on the member list are already members, so only revoking is offered.
        return membershipCommands(false, true);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitAdmin() {
        // there is one admin only, it is changed per person
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitCoAdmin() {
        if (!_inherited && may(StaticEntityAction.ENTITY_DELETE_COADMIN)) {
            return ImmutableSet.of(EntityMemberActionCommand.DELETE_COADMIN);
        }
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitRejected() {
        // Rejected persons can be assigned again, but there is nothing left to revoke.
        return membershipCommands(true, false);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitHasSentJoinRequest() {
        return membershipCommands(true, true);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitIsUndecided() {
        return membershipCommands(true, true);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitHasInvitation() {
        return membershipCommands(true, true);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitIsAttendingTheEvent() {
        return eventCommands(EntityMemberRole.EVENT_IS_ATTENDING);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitIsNotAttendingTheEvent() {
        return eventCommands(EntityMemberRole.EVENT_IS_NOT_ATTENDING);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitIsMaybeAttendingTheEvent() {
        return eventCommands(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitIsOnWaitinglistForEvent() {
        return eventCommands(EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitIsInvitedToEvent() {
        return eventCommands(EntityMemberRole.EVENT_IS_INVITED);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitHasRejectedTheEventInvitation() {
        return eventCommands(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION);
    }

    @Override
    public ImmutableSet<EntityMemberActionCommand> visitDynamicRole(final EntityMemberRole dynamicRole) {
        // dynamic roles are managed by their own configuration, not by member commands
        return ImmutableSet.of();
    }
}
