package de.braretix.onx.person.business.settings;

import javax.annotation.Nonnull;

/**
 * Converts the value of a setting to the string stored in the database and back.
 *
 * @param <T> the type of the value
 */
public interface SettingsConverter<T> {

    /**
     * The converters here give back the original value for convertFromString(convertToString(v)).
     */
    @Nonnull
    T convertFromString(@Nonnull String value);

    @Nonnull
    String convertToString(@Nonnull T value);
}
