package de.braretix.onx.design.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.shared.model.Theme;

import javax.annotation.Nonnull;

/**
 * Reads the stored themes without authorization checks (for rendering the style sheets).
 */
public interface ThemeReadDataService {

    /**
     * Read without authorization checks; callers decide who may see the result.
     */
    @Nonnull
    ImmutableList<Theme> getAvailableThemes();

    /**
     * @return the default theme, the factory default theme when none is stored
     */
    @Nonnull
    Theme getDefaultTheme();
}
