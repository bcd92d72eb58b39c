/*
 * Keeps two separate lists in order of adding: server events that arrive through the
 * ServerEventCollector interface, and update events added one at a time or in bulk. The getters
 * return snapshots, so later additions or clear() do not change a list already handed out. Both
 * lists are plain ArrayLists without synchronization.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.events.UpdateEvent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Collects the update events and server events of an import batch; they are published after the
 * batch.
 */
@ParametersAreNonnullByDefault
public class ImportUpdateEventCollector implements ServerEventCollector {

    /**
     * Duplicates are kept; nothing is merged or filtered.
     */
    private final List<UpdateEvent<?>> _updateEvents = new ArrayList<>();
    private final List<ServerEvent> _serverEvents = new ArrayList<>();

    @Override
    public void add(final ServerEvent event) {
        _serverEvents.add(event);
    }

    public void add(final UpdateEvent<?> event) {
        _updateEvents.add(event);
    }

    public void addUpdateEvents(final Iterable<? extends UpdateEvent<?>> events) {
        Iterables.addAll(_updateEvents, events);
    }

    @Nonnull
    public ImmutableList<UpdateEvent<?>> getUpdateEvents() {
        // ImmutableList.copyOf rejects null elements, so a null event added earlier makes this
        // throw NullPointerException.
        return ImmutableList.copyOf(_updateEvents);
    }

    @Nonnull
    public ImmutableList<ServerEvent> getServerEvents() {
        return ImmutableList.copyOf(_serverEvents);
    }

    /**
     * Removes all collected events.
     */
    public void clear() {
        _updateEvents.clear();
        _serverEvents.clear();
    }
}
