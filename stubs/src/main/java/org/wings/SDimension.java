/* Stand-in for the wingS library (org.wings): a preferred size in pixels. */
package org.wings;

import java.io.Serializable;

public class SDimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int _width;
    private final int _height;

    public SDimension(final int width, final int height) {
        _width = width;
        _height = height;
    }

    String toCss() {
        return "width:" + _width + "px;min-height:" + _height + "px;";
    }
}
