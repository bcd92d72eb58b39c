package de.braretix.onx.profile.business.events;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Server event: the configuration of the profile attributes changed.
 */
public class ProfileAttributeConfigurationChangedEvent implements ServerEvent {

    @Override
    public String toString() {
        // Carries no data; ProfileServiceImpl posts it after storing a new attribute
        // configuration.
        return "ProfileAttributeConfigurationChangedEvent";
    }
}
