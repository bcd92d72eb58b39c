package de.braretix.onx.profile.model;

/**
 * The kinds of profile attributes.
 */
public enum ProfileAttributeType {
    /** a single line of text */
    TEXT,
    /** a phone number */
    TEXT_PHONE,
    /** several lines of text */
    TEXTAREA,
    /** one of the configured values, chosen from a list */
    SELECT,
    /** some of the configured values, chosen by check boxes or radio buttons */
    CHECKRADIO,
    /** a text given by the configuration itself, not entered by the person */
    DESCRIPTION,
    /** a period of months, "mm/yyyy-mm/yyyy" or "mm/yyyy-today" */
    MONTH_YEAR_PERIOD
}
