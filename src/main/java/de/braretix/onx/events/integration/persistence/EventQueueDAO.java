package de.braretix.onx.events.integration.persistence;

import de.braretix.onx.events.shared.server.model.DBUpdateEvent;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Access to a queue of {@link DBUpdateEvent}s.
 */
@ParametersAreNonnullByDefault
public interface EventQueueDAO {

    /**
     * The oldest entries of the queue, at most {@code count}.
     */
    @Nonnull
    List<DBUpdateEvent> getEvents(int count);

    /**
     * Deletes the given entries (by id).
     */
    void delete(List<DBUpdateEvent> events);

    /**
     * Deletes all entries with the same type and item as one of the given events that were
     * created before {@code date}.
     */
    void deleteEntriesOlderThan(Set<DBUpdateEvent> events, DateTime date);
}
