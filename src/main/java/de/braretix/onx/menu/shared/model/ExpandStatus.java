package de.braretix.onx.menu.shared.model;

/**
 * How a menu link with children is shown.
 */
public enum ExpandStatus {
    /** As the user left it (collapsed at first). */
    DEFAULT,
    /**
     * Unlike ALWAYS_EXPANDED, this still lets the user collapse it.
     */
    EXPANDED,
    COLLAPSED,
    /** Always expanded; the user cannot collapse it. */
    ALWAYS_EXPANDED
}
