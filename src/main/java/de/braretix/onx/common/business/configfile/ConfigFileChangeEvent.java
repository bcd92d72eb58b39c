package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Posted when the configuration file has been (re)loaded; everything derived from it has to be
 * refreshed.
 */
public final class ConfigFileChangeEvent implements ServerEvent {

    /**
     * The event has no state, so every reload posts this same object.
     */
    public static final ConfigFileChangeEvent INSTANCE = new ConfigFileChangeEvent();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private ConfigFileChangeEvent() {
        // singleton
    }

    @Override
    public String toString() {
        return "ConfigFileChangeEvent";
    }
}
