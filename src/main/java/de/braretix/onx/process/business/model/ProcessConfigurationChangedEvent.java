package de.braretix.onx.process.business.model;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * The statuses of the entity types (their release processes) have changed.
 */
public class ProcessConfigurationChangedEvent implements ServerEvent {

    @Override
    public String toString() {
        // The event carries no data, only this fixed text for logs.
        return "ProcessConfigurationChangedEvent";
    }
}
