package de.braretix.onx.common.shared.model;

import javax.annotation.Nonnull;

/**
 * An icon, named like the icons of the icon font (e.g. "ok", "arrow-left").
 */
public interface JucoIconType {

    /**
     * @return the name of the icon
     */
    @Nonnull
    String getType();
}
