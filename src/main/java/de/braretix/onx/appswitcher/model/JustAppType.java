package de.braretix.onx.appswitcher.model;

/**
 * Kind of an app of the app switcher.
 */
public enum JustAppType {
    /** An app of the platform. */
    CORE,
    /** A link to another application. */
    EXTERNAL
}
