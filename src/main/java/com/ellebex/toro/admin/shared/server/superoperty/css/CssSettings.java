package com.ellebex.toro.admin.shared.server.superoperty.css;

/**
 * Settings of the style sheets and images.
 */
public interface CssSettings {

    /**
     * Width of small icons in pixels.
     */
    int getImageIconSmallSizeX();

    /**
     * Height of small icons in pixels.
     */
    int getImageIconSmallSizeY();
}
