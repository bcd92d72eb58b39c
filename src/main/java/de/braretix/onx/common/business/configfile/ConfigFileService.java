package de.braretix.onx.common.business.configfile;

import javax.annotation.Nonnull;

/**
 * Gives the analyzed configuration file of the platform.
 */
public interface ConfigFileService {

    /**
     * @return the configuration file as last loaded
     */
    @Nonnull
    ConfFile getConfigFile();

    /**
     * Loads the configuration file again; if it is valid it replaces the current one and a
     * {@link ConfigFileChangeEvent} is posted.
     *
     * @throws LoadConfigFileException if the file is not valid; the current configuration stays
     */
    void reloadConfigFile();
}
