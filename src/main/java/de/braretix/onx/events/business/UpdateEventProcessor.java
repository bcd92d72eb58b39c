package de.braretix.onx.events.business;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.shared.server.model.UpdateEventType;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Receives the queued update events, grouped by type (e.g. to update the search index).
 */
@ParametersAreNonnullByDefault
public interface UpdateEventProcessor {

    /**
     * Called once per event type with the items queued for it; as a set, it holds each item once.
     */
    void processEventsOfType(UpdateEventType type, Set<ItemId> itemIds);
}
