package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;

/**
 * Gives the properties of the platform that the browser client gets at start-up.
 */
public interface HostPropertiesService {

    /**
     * @param locale the language of the translated parts
     * @return the properties for the language
     */
    @Nonnull
    HostPropertiesBean getHostPropertiesForLocale(@Nonnull String locale);
}
