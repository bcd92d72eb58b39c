package de.braretix.onx.profile.integration.persistence;

import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeConfigIbatisModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The stored profile attributes configuration.
 */
public interface ProfileConfigurationDAO {

    /**
     * @return the stored configuration, null if none is stored
     */
    @CheckForNull
    ProfileAttributeConfigIbatisModel getProfileAttributeConfig();

    /**
     * Stores the configuration, replacing the one stored before.
     */
    void setProfileAttributeConfig(@Nonnull ProfileAttributeConfigIbatisModel config);
}
