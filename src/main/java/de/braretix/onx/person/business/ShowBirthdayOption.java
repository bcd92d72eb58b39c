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
    NONE;

    /**
     * @return true if any birthdays are shown, i.e. the option is not {@link #NONE}
     */
    public boolean isShown() {
        // Only NONE hides birthdays; PLATFORM and FRIENDS both count as shown.
        return this != NONE;
    }
}
