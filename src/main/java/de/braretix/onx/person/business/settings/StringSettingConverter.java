package de.braretix.onx.person.business.settings;

/**
 * Stores a string setting as it is.
 */
public class StringSettingConverter implements SettingsConverter<String> {

    /**
     * Nothing is converted in either direction; the value is stored as it is.
     */
    @Override
    public String convertFromString(final String value) {
        return value;
    }

    @Override
    public String convertToString(final String value) {
        return value;
    }
}
