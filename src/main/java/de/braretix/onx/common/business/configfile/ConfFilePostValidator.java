package de.braretix.onx.common.business.configfile;

import javax.annotation.Nonnull;

/**
 * Checks a completely read configuration file after it has been analyzed. Validators are
 * stateless singletons; they signal an invalid configuration by throwing.
 */
public abstract class ConfFilePostValidator {

    /**
     * @param confFile the analyzed configuration
     * @throws LoadConfigFileException or IllegalArgumentException if the configuration is not valid
     */
    public abstract void validate(@Nonnull ConfFile confFile);
}
