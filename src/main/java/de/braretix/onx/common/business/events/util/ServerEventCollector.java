package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * Takes the events of an operation; the implementation decides when they are posted.
 */
public interface ServerEventCollector {

    /**
     * Implementations may post the event at once, later, or never.
     */
    void add(@Nonnull ServerEvent event);
}
