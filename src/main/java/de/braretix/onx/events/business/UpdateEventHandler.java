package de.braretix.onx.events.business;

import de.braretix.onx.events.UpdateEvent;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Takes update events, queues them and later hands them to the {@link UpdateEventProcessor}s.
 */
@ParametersAreNonnullByDefault
public interface UpdateEventHandler {

    /**
     * Queues one event.
     */
    void onChange(UpdateEvent<?> updateEvent);

    /**
     * Queues several events; null elements are ignored.
     */
    void onChanges(Iterable<? extends UpdateEvent<?>> updateEvents);

    /**
     * Processes the queued events (background job).
     */
    void processEvents();

    /**
     * Number of events waiting in the queue.
     */
    long getQueueSize();
}
