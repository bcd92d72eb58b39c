package de.braretix.onx.design.business;

import javax.annotation.Nonnull;

/**
 * Tells one listener about the changes of themes.
 */
public interface ThemeUpdateSource {

    /**
     * Replaces the listener set before.
     */
    void setUpdateListener(@Nonnull ThemeUpdateListener listener);
}
