package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EventWaitlistService;
import de.braretix.onx.container.business.events.EntityParticipantCountDecreasedEvent;
import de.braretix.onx.container.business.events.EntityParticipantLimitIncreasedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The waiting list of an event are its members with the role
 * {@link EntityMemberRole#EVENT_IS_ON_WAITINGLIST}. When the number of participants of an event
 * decreases or its participant limit increases, persons move up from the waiting list into the free
 * places, first who got on the waiting list first.
 */
@Service
@ParametersAreNonnullByDefault
public class EventWaitlistServiceImpl implements EventWaitlistService, ServerEventHandler {

    /** the participant limit of an event without limit */
    private static final int NO_LIMIT = -1;

    /**
     * Injected lazily, so Spring supplies a proxy and resolves the real bean on first use rather
     * than at construction.
     */
    @Autowired
    @Lazy
    private EntityMemberService _entityMemberService;

    @Autowired
    @Lazy
    private EntityService _entityService;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private EntityMemberReadWriteDataService _entityMemberReadWriteDataService;

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getParticipantsFromWaitlist(final Set<EntityId> entityIds) {
        // An event with an empty waiting list gets no key in the result, and a set of keys
        // collapses repeated ids.
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result = ImmutableSetMultimap.builder();
        for (final EntityId entityId : entityIds) {
            result.putAll(entityId, waitingInOrder(entityId));
        }
        return result.build();
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onParticipantCountDecreased(final EntityParticipantCountDecreasedEvent event) {
        moveUpFromWaitlist(event.getEntityIds());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onParticipantLimitIncreased(final EntityParticipantLimitIncreasedEvent event) {
        // The single event id is wrapped in a set so the same batch path as the count-decreased
        // event is used.
        moveUpFromWaitlist(ImmutableSet.of(event.getEntityId()));
    }

    /**
     * Moves as many persons from the waiting lists of the events into the participants as there are
     * free places.
     */
    private void moveUpFromWaitlist(final Set<EntityId> entityIds) {
        // Events from all role changes are collected and fired once after the loop, so subscribers
        // see none until every entity has been processed.
        final CollectingServerEventCollector events = new CollectingServerEventCollector();
        for (final DBEntity entity : _entityService.getByIds(entityIds).values()) {
            final ImmutableList<EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityId(entity.getId());
            final ImmutableList<PersonId> waiting = waitingInOrder(entity.getId());
            // With nobody waiting there is nothing to move up, so participants are not counted.
            if (waiting.isEmpty()) {
                continue;
            }
            final int limit = entity.getParticipantLimit();
            final int participants = FluentIterable.from(members)
                    .filter(m -> m.getRoles().contains(EntityMemberRole.EVENT_IS_ATTENDING)).size();
            // Without a limit everyone waiting moves up. With a limit, free places are limit minus
            // attending, floored at 0 when attending already exceeds the limit. For example, limit
            // 10 with 8 attending gives 2.
            final int freePlaces = limit == NO_LIMIT ? waiting.size() : Math.max(0, limit - participants);
            if (freePlaces == 0) {
                continue;
            }
            // The sublist is capped by the waiting list's size, since free places may exceed it.
            // For example, limit 10 with 3 attending and 2 waiting gives 7 free places but only 2
            // persons. The copy keeps the waiting order.
            final ImmutableSet<PersonId> movingUp = ImmutableSet.copyOf(waiting.subList(0, Math.min(freePlaces, waiting.size())));
            // Each person in the set loses the waiting role and gains the attending role. The cast
            // fixes the parameter type of the null argument.
            _entityMemberService.updateMemberRoles(entity.getId(), movingUp,
                    ImmutableSet.of(EntityMemberRole.EVENT_IS_ON_WAITINGLIST), ImmutableSet.of(EntityMemberRole.EVENT_IS_ATTENDING),
                    events, MemberChangeOptions.buildDefaultWith((PersonId) null), EntityMemberChangedCallback.NOTHING);
        }
        events.fireEvents(_eventBus);
    }

    /**
     * The persons on the waiting list of the event, first who got on it first.
     */
    private ImmutableList<PersonId> waitingInOrder(final EntityId entityId) {
        return _entityMemberReadWriteDataService.getPersonIdsWithRoleInOrder(entityId, EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
    }
}
