package de.braretix.onx.person.business.settings;

import javax.annotation.Nonnull;

/**
 * Stores an enum setting by the name of the constant.
 *
 * @param <E> the enum type
 */
public class EnumSettingConverter<E extends Enum<E>> implements SettingsConverter<E> {

    private final Class<E> _type;

    public EnumSettingConverter(@Nonnull final Class<E> type) {
        _type = type;
    }

    @Override
    public E convertFromString(final String value) {
        // The name must match a constant exactly, case included. An unknown name throws
        // IllegalArgumentException, for example after a constant was renamed.
        return Enum.valueOf(_type, value);
    }

    @Override
    public String convertToString(final E value) {
        return value.name();
    }
}
