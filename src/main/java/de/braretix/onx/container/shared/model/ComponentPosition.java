package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * Where a component is placed on the page of an entity (or on the start page).
 */
public enum ComponentPosition {

    TOP_LEFT(ComponentWidth.NARROW),

    TOP_RIGHT(ComponentWidth.NARROW),

    CENTER(ComponentWidth.WIDE),

    BOTTOM_LEFT(ComponentWidth.NARROW),

    BOTTOM_RIGHT(ComponentWidth.NARROW);

    /**
     * Fixed per constant: only CENTER is wide, and the four corner positions are all narrow.
     */
    private final ComponentWidth _width;

    ComponentPosition(final ComponentWidth width) {
        _width = width;
    }

    /**
     * @return the width a component has at this position
     */
    @Nonnull
    public ComponentWidth getWidth() {
        return _width;
    }
}
