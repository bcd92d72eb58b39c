package de.braretix.onx.ada.model;

/**
 * Where the URL of an external app is opened.
 */
public enum OpenUrlIn {
    /** In a new browser tab. */
    NEW_TAB,
    /** In the current tab, leaving the platform. */
    SAME_TAB,
    /** Embedded in the platform. */
    EMBEDDED
}
