package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;

/**
 * Builds the properties of the platform that the browser client gets at start-up.
 */
public interface HostPropertiesLoader {

    /**
     * @param locale the language of the translated parts
     * @return newly built properties
     */
    @Nonnull
    HostPropertiesBean getHostPropertiesByLocale(@Nonnull String locale);
}
