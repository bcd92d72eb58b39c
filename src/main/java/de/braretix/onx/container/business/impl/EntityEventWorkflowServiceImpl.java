/*
 * Changes the event state of persons in an event entity. Each public action first loads the entity
 * and runs the authorization check for its action, then changes roles inside inTransaction with
 * the collector that transaction provides. State changes go through setState, which removes every
 * other event state before adding the new one. Only attendEvent consults the participant limit.
 * onMembersChanged compares old and new roles and, when an attendee is lost, emits the event that
 * moves the waiting list up.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityParticipantCountDecreasedEvent;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The event workflow: a person holds at most one event state ({@link EntityMemberRoles#ALL_EVENT_STATUS}).
 * A person who wants to attend an event whose participant limit is reached gets on its waiting
 * list; when participants leave, the waiting list moves up (announced by
 * {@link EntityParticipantCountDecreasedEvent}, see {@link EventWaitlistServiceImpl}).
 */
@Service
@ParametersAreNonnullByDefault
public class EntityEventWorkflowServiceImpl extends AbstractEntityMembershipWorkflow implements EntityEventWorkflowService {

    /** the participant limit of an event without limit */
    private static final int NO_LIMIT = -1;

    @Autowired
    @Lazy
    private EntityService _entityService;

    /**
     * Loads the entity (it must exist) and checks the action on it before anything is changed. The
     * loaded item is returned so callers can reuse the entity.
     */
    private EntityItem check(final EntityId entityId, final StaticEntityAction action, final AuthorizationCheckContextWithUserId ctx) {
        final EntityItem item = new EntityItem(_entityService.getByIdNotNull(entityId));
        ctx.check(item, action);
        return item;
    }

    /**
     * Sets the event state of the persons; their former state is replaced.
     */
    private void setState(final EntityId entityId, final Set<PersonId> personIds, final EntityMemberRole state,
            final ServerEventCollector events, final PersonId actorId) {
        // Removes all event states except the target and adds the target in one changeRoles call,
        // keeping a person at no more than one state.
        changeRoles(entityId, personIds, allBut(EntityMemberRoles.ALL_EVENT_STATUS, state), ImmutableSet.of(state), events,
                MemberChangeOptions.buildDefaultWith(actorId), this);
    }

    /**
     * The state for a person who wants to attend: attending while places are free, else the waiting
     * list.
     */
    private EntityMemberRole attendingOrWaiting(final DBEntity entity, final int joining) {
        // NO_LIMIT skips counting. Any other limit is compared against the attendees counted now,
        // and a limit of 0 sends everyone to the waiting list.
        final int limit = entity.getParticipantLimit();
        if (limit == NO_LIMIT) {
            return EntityMemberRole.EVENT_IS_ATTENDING;
        }
        final int participants = FluentIterable.from(getEntityMemberService().getEntityMembersByEntityId(entity.getId()))
                .filter(m -> m.getRoles().contains(EntityMemberRole.EVENT_IS_ATTENDING)).size();
        // Example with limit 10: 9 attendees plus 1 joining gives 10 ≤ 10, so attending; with 10
        // attendees, 11 > 10, so waiting list.
        return participants + joining <= limit ? EntityMemberRole.EVENT_IS_ATTENDING : EntityMemberRole.EVENT_IS_ON_WAITINGLIST;
    }

    @Override
    public void attendEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        final EntityItem item = check(entityId, StaticEntityAction.EVENT_ATTEND, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        // An attendee asking again changes nothing and opens no transaction. A person on the
        // waiting list is re-evaluated and moves to attending if a place is free now.
        if (getRoles(entityId, userId).contains(EntityMemberRole.EVENT_IS_ATTENDING)) {
            return;
        }
        // The state is decided before the transaction opens, counting one joining person.
        final EntityMemberRole state = attendingOrWaiting(item.getEntity(), 1);
        inTransaction(events -> setState(entityId, ImmutableSet.of(userId), state, events, userId));
    }

    @Override
    public void maybeAttendEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.EVENT_MAYBE_ATTEND, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        // Maybe and not attending never consult the participant limit.
        inTransaction(events -> setState(entityId, ImmutableSet.of(userId), EntityMemberRole.EVENT_IS_MAYBE_ATTENDING, events, userId));
    }

    @Override
    public void dontAttendEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.EVENT_DONT_ATTEND, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        inTransaction(events -> setState(entityId, ImmutableSet.of(userId), EntityMemberRole.EVENT_IS_NOT_ATTENDING, events, userId));
    }

    @Override
    public void leaveEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_LEAVE, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        // Removes every event state and adds none, so the person keeps no event state at all.
        inTransaction(events -> changeRoles(entityId, ImmutableSet.of(userId), EntityMemberRoles.ALL_EVENT_STATUS,
                ImmutableSet.<EntityMemberRole>of(), events, MemberChangeOptions.buildDefaultWith(userId), this));
    }

    @Override
    public void rejectInvitationToEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        // Wraps the collector variant below in its own transaction.
        inTransaction(events -> rejectInvitationToEvent(entityId, events, authorizationContext));
    }

    @Override
    public void rejectInvitationToEvent(final EntityId entityId, final ServerEventCollector eventCollector,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final PersonId userId = authorizationContext.getUserId();
        // Only a person who is currently invited changes state. For anyone else the call does
        // nothing.
        if (getRoles(entityId, userId).contains(EntityMemberRole.EVENT_IS_INVITED)) {
            setState(entityId, ImmutableSet.of(userId), EntityMemberRole.EVENT_HAS_REJECTED_INVITATION, eventCollector, userId);
        }
    }

    @Override
    public ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(final EntityId entityId, final ImmutableSet<PersonId> personIds,
            final EntityMemberRole role, final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        final Map<PersonId, EntityMemberWithPerson> members = getEntityMemberService().getEntityMembersMappedByEntityId(entityId);
        // Persons who already hold the role are left out. Persons not yet members count as not
        // having it.
        final ImmutableSet<PersonId> having = ImmutableSet.copyOf(Sets.filter(personIds,
                p -> members.containsKey(p) && members.get(p).getRoles().contains(role)));
        final ImmutableSet<PersonId> changing = Sets.difference(personIds, having).immutableCopy();
        final PersonId userId = authorizationContext.getUserId();
        inTransaction(events -> setState(entityId, changing, role, events, userId));
        // Example: for {P1, P2, P3} with P2 already holding the role, P1 and P3 are changed and
        // the result holds MEMBER_ADDED twice and ALREADY_MEMBER once. The limit is not checked
        // here.
        return ImmutableMultiset.<AddMemberResultKey>builder()
                .addCopies(AddMemberResultKey.MEMBER_ADDED, changing.size())
                .addCopies(AddMemberResultKey.ALREADY_MEMBER, having.size())
                .build();
    }

    @Override
    public void managerMovePersonsToList(final EntityId entityId, final ImmutableSet<PersonId> personIds, final EntityMemberRole role,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        // Sets the given state for every listed person, with no filtering and no limit check,
        // replacing their former event state.
        inTransaction(events -> setState(entityId, personIds, role, events, userId));
    }

    @Override
    public void managerRemoveMovePersonsFromEvent(final EntityId entityId, final Set<PersonId> personIds,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        // Strips all event states from the listed persons, as leaveEvent does for one person.
        inTransaction(events -> changeRoles(entityId, personIds, EntityMemberRoles.ALL_EVENT_STATUS, ImmutableSet.<EntityMemberRole>of(),
                events, MemberChangeOptions.buildDefaultWith(userId), this));
    }

    /**
     * When participants stopped attending, places became free: the waiting list moves up.
     */
    @Override
    public void onMembersChanged(final EntityId entityId, final ImmutableSetMultimap<PersonId, EntityMemberRole> oldRoles,
            final ImmutableSetMultimap<PersonId, EntityMemberRole> newRoles, final ServerEventCollector eventCollector) {
        // Persons who appear only in newRoles are not examined. A person missing from newRoles
        // gets an empty set from get, so they count as no longer attending.
        for (final PersonId personId : oldRoles.keySet()) {
            if (oldRoles.get(personId).contains(EntityMemberRole.EVENT_IS_ATTENDING)
                    && !newRoles.get(personId).contains(EntityMemberRole.EVENT_IS_ATTENDING)) {
                // Only one event is added per call, however many attendees left, because the loop
                // returns at the first one found.
                eventCollector.add(new EntityParticipantCountDecreasedEvent(ImmutableSet.of(entityId)));
                return;
            }
        }
    }
}
