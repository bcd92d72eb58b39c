package de.braretix.onx.menu.presentation.client.ui;

import javax.annotation.Nonnull;

/**
 * A widget that shows menu links (the menu itself, or a link with its child links).
 */
public interface HasMenuIconLinks {

    /**
     * Adds the link as a child of this widget; null is not allowed.
     */
    void addMenuIconLink(@Nonnull MenuIconLink menuIconLink);
}
