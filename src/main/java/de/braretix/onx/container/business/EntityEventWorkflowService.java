package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The event workflow: attending, maybe attending, not attending, the waiting list of events with a
 * participant limit and the changes a manager makes. As {@link EntityMemberChangedCallback} it
 * moves persons up from the waiting list when places become free.
 */
public interface EntityEventWorkflowService extends EntityMemberChangedCallback {

    /**
     * These user methods act on the user of the authorization context; no person id is passed, so
     * a user can only change his own state here.
     */
    void attendEvent(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    void maybeAttendEvent(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    void dontAttendEvent(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    void leaveEvent(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    void rejectInvitationToEvent(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * This overload takes the caller's event collector, so the events of the rejection can be
     * gathered with those of a wider change.
     */
    void rejectInvitationToEvent(@Nonnull EntityId entityId, @Nonnull ServerEventCollector eventCollector,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A manager gives the persons the event state.
     *
     * @return what happened per person
     */
    @Nonnull
    ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds,
            @Nonnull EntityMemberRole role, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A manager moves the persons to the list of the state (attending, waiting list, ...).
     */
    void managerMovePersonsToList(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds, @Nonnull EntityMemberRole role,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A manager removes the persons from the event.
     */
    void managerRemoveMovePersonsFromEvent(@Nonnull EntityId entityId, @Nonnull Set<PersonId> personIds,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
