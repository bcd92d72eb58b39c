package de.braretix.onx.ada.model;

/**
 * Where an app is placed by default for the users of a role.
 */
public enum AppPlacementType {
    /** On the home screen. */
    HOME_SCREEN,
    /** In the app switcher only. */
    APP_SWITCHER
}
