package de.braretix.onx.common.shared.model;

import javax.annotation.Nonnull;

/**
 * A role or right that the configuration file uses as a variable in its permission expressions.
 */
public interface Authority {

    /**
     * @return the name of the authority (without parameter)
     */
    @Nonnull
    String getName();

    /**
     * @return name and parameter, as written in the configuration file
     */
    @Nonnull
    NameAndParam getNameAndParam();
}
