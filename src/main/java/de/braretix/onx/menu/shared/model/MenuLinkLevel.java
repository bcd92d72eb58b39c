package de.braretix.onx.menu.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Position of a menu link in the menu tree (0 = top level; a link is a child of the nearest link
 * before it with a lower level) and its expand status.
 */
public class MenuLinkLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _level;
    private ExpandStatus _expandStatus;

    /**
     * Used only by serialization.
     */
    @Deprecated
    public MenuLinkLevel() {
    }

    /**
     * The level is not range-checked, so negative values are stored as given.
     */
    public MenuLinkLevel(final int level, @Nonnull final ExpandStatus expandStatus) {
        _level = level;
        _expandStatus = expandStatus;
    }

    public int getLevel() {
        return _level;
    }

    @Nonnull
    public ExpandStatus getExpandStatus() {
        return _expandStatus;
    }

    @Override
    public boolean equals(final Object obj) {
        // The instanceof test also rejects null.
        if (!(obj instanceof MenuLinkLevel)) {
            return false;
        }
        final MenuLinkLevel other = (MenuLinkLevel) obj;
        return _level == other._level && _expandStatus == other._expandStatus;
    }

    @Override
    public int hashCode() {
        // Agrees with equals; a null status, possible only through the serialization constructor,
        // adds 0. Example: level 2 gives 62 plus the status hash.
        return 31 * _level + (_expandStatus == null ? 0 : _expandStatus.hashCode());
    }

    @Override
    public String toString() {
        return "MenuLinkLevel[" + _level + ", " + _expandStatus + "]";
    }
}
