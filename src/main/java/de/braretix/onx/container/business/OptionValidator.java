package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType.OptionTypeException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the value of a configuration option after it was read.
 *
 * @param <T> the type of the value
 */
public interface OptionValidator<T> {

    /**
     * @param pos where the value is in the configuration
     * @throws OptionTypeException if the value is not valid
     */
    void validate(@Nullable ConfFilePosition pos, @Nonnull T value) throws OptionTypeException;
}
