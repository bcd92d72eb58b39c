package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The waiting lists of events: persons who want to take part in an event that has no free place.
 * When places become free, the persons move up from the waiting list into the participants.
 */
public interface EventWaitlistService {

    /**
     * The persons on the waiting list of each of the events.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getParticipantsFromWaitlist(@Nonnull Set<EntityId> entityIds);
}
