package de.braretix.onx.common.business.events.util;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Keeps the events until {@link #fireEvents(JCEventBus)}, e.g. until the transaction of the operation
 * has been committed.
 */
public class CollectingServerEventCollector implements ServerEventCollector {

    private final List<ServerEvent> _events = new ArrayList<>();

    @Override
    public synchronized void add(@Nonnull final ServerEvent event) {
        _events.add(event);
    }

    /**
     * @return the events collected and not yet fired
     */
    @Nonnull
    public synchronized ImmutableList<ServerEvent> getEvents() {
        // A copy, so later adds do not change the returned list.
        return ImmutableList.copyOf(_events);
    }

    /**
     * Posts the collected events in the order they were added and forgets them.
     */
    public void fireEvents(@Nonnull final JCEventBus eventBus) {
        final ImmutableList<ServerEvent> events;
        // The list is copied and cleared under the lock and posted outside it: slow subscribers do
        // not block add, and events added while posting stay for the next call.
        synchronized (this) {
            events = ImmutableList.copyOf(_events);
            _events.clear();
        }
        eventBus.post(events);
    }
}
