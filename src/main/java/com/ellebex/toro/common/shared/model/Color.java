package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A color in CSS hex notation ("#rrggbb").
 */
public class Color implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _hex;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected Color() {
        // For serialization
    }

    /**
     * @param hex the color as "#rrggbb", "rrggbb" or "#rgb"
     * @throws IllegalArgumentException if it is no hex color
     */
    public Color(@Nonnull final String hex) {
        // Surrounding whitespace is dropped first. A null hex throws NullPointerException here.
        String value = hex.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        // Shorthand doubles each digit, so "#f0a" becomes "ff00aa".
        if (value.length() == 3) {
            value = "" + value.charAt(0) + value.charAt(0) + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2);
        }
        // This check runs after expansion, so only six hex digits pass. "#ff" and "12345" are
        // rejected.
        if (!value.matches("[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("Not a hex color: " + hex);
        }
        // The value is stored without "#" and in lower case, so "#FFF" and "fff" are equal and
        // hash alike.
        _hex = value.toLowerCase();
    }

    /**
     * @return the color as CSS value, "#rrggbb"
     */
    @Nonnull
    public String getStyleString() {
        return "#" + _hex;
    }

    @Override
    public int hashCode() {
        return _hex.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Color && _hex.equals(((Color) obj)._hex);
    }

    @Override
    public String toString() {
        return getStyleString();
    }
}
