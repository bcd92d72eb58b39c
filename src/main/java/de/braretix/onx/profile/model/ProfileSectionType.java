package de.braretix.onx.profile.model;

/**
 * The kinds of sections of profile attributes.
 */
public enum ProfileSectionType {
    /** a section of plain attributes */
    DEFAULT,
    /** a section of dated entries (e.g. a career), each block with one month-year period */
    CHRONOLOGY
}
