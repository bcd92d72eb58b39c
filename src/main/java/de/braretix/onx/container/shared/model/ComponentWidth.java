package de.braretix.onx.container.shared.model;

/**
 * The width of a component: narrow in a side column, wide in the center.
 */
public enum ComponentWidth {

    /**
     * The width of TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT and BOTTOM_RIGHT.
     */
    NARROW,

    /**
     * The width of CENTER only.
     */
    WIDE
}
