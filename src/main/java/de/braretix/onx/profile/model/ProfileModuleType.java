package de.braretix.onx.profile.model;

/**
 * The parts (tabs) a profile page may show.
 */
public enum ProfileModuleType {
    /** the profile data and attributes */
    INFO,
    /** the timeline of the person's activities */
    TIMELINE,
    /** the contacts of the person */
    CONTACTS,
    /** the content the person created */
    MY_CONTENT
}
