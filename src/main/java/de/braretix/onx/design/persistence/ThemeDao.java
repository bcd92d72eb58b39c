/*
 * Storage contract for themes: create one by name, load one by id or the default one, replace a
 * stored theme, mark one as default, and list all themes.
 */
package de.braretix.onx.design.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ThemeDao {

    @Nonnull
    ThemeId createTheme(@Nullable String name );


    /**
     * Returns null when no theme has this id.
     */
    @CheckForNull
    Theme getById(@Nonnull ThemeId themeId);


    void updateTheme(@Nonnull DBTheme theme);


    /**
     * Returns null when no theme is marked as default.
     */
    @CheckForNull
    Theme getDefaultTheme();


    void setDefaultTheme(@Nonnull ThemeId themeId);


    @Nonnull
    ImmutableList<Theme> getAvailableThemes();
}
