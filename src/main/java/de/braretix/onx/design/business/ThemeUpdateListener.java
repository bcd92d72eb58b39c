package de.braretix.onx.design.business;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;

/**
 * Told about every stored change of a theme.
 */
public interface ThemeUpdateListener {

    /**
     * @param isDefault whether the changed theme is the default theme
     */
    void onThemeUpdated(@Nonnull ThemeId themeId, boolean isDefault);
}
