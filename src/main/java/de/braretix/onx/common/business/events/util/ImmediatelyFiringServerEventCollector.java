/*
 * Passes each event to the event bus as soon as it is added, so delivery happens synchronously in
 * the adding thread, without waiting for any commit.
 */
package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * Posts every event at once.
 */
public class ImmediatelyFiringServerEventCollector implements ServerEventCollector {

    private final JCEventBus _eventBus;

    public ImmediatelyFiringServerEventCollector(@Nonnull final JCEventBus eventBus) {
        _eventBus = eventBus;
    }

    @Override
    public void add(@Nonnull final ServerEvent event) {
        _eventBus.post(event);
    }
}
