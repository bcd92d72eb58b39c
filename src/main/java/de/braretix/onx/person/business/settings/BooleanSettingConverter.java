package de.braretix.onx.person.business.settings;

/**
 * Stores a boolean setting as "true" or "false".
 */
public class BooleanSettingConverter implements SettingsConverter<Boolean> {

    @Override
    public Boolean convertFromString(final String value) {
        // Any value other than "true", ignoring case, reads as false, and so does null.
        return Boolean.valueOf(value);
    }

    @Override
    public String convertToString(final Boolean value) {
        return value.toString();
    }
}
