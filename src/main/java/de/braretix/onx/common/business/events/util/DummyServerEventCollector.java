package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * A {@link ServerEventCollector} that drops the events, for operations whose events nobody is to get
 * (e.g. setting the initial state of a new object).
 */
public final class DummyServerEventCollector implements ServerEventCollector {

    /**
     * The only instance; it has no state.
     */
    public static final DummyServerEventCollector INSTANCE = new DummyServerEventCollector();

    private DummyServerEventCollector() {
        // singleton
    }

    /**
     * Nothing is kept, so these events never reach any handler.
     */
    @Override
    public void add(@Nonnull final ServerEvent event) {
        // dropped on purpose
    }
}
