package de.braretix.onx.person.business;

/**
 * Whose upcoming birthdays a person is shown.
 */
public enum ShowBirthdayOption {
    /** the birthdays of all persons of the platform */
    PLATFORM,
    /** the birthdays of the person's contacts */
    FRIENDS,
    /** no birthdays */
    NONE
}
