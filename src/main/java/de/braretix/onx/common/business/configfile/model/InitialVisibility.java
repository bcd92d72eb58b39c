package de.braretix.onx.common.business.configfile.model;

/**
 * How an external app of the configuration file is shown to a user who has not chosen yet.
 */
public enum InitialVisibility {
    /** The app is always shown; the user cannot hide it. */
    FORCED,
    /** The app is shown until the user hides it. */
    VISIBLE,
    /** The app is hidden until the user shows it. */
    HIDDEN
}
