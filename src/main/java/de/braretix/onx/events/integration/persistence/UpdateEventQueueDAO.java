package de.braretix.onx.events.integration.persistence;

import de.braretix.onx.events.shared.server.model.DBUpdateEvent;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The queue of update events.
 */
@ParametersAreNonnullByDefault
public interface UpdateEventQueueDAO extends EventQueueDAO {

    /**
     * Inserts new entries.
     */
    void creates(List<DBUpdateEvent> events);

    /**
     * Number of entries in the queue.
     */
    long getQueueSize();
}
