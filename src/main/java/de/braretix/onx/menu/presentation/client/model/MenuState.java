package de.braretix.onx.menu.presentation.client.model;

/**
 * How the left menu is shown.
 */
public enum MenuState {
    /** shown beside the content */
    OPEN,
    /** collapsed, but shown above the content for the moment */
    DRAWER,
    /** hidden, only the drawer control is shown */
    COLLAPSED
}
