package de.braretix.onx.design.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The global (default) theme of the installation.
 */
public interface ThemeService {

    /**
     * @return the stored default theme with the factory default of every attribute it lacks; the
     *         factory default theme when none is stored
     */
    @Nonnull
    Theme getDefaultTheme();

    /**
     * @return the factory default value of every attribute that has one
     */
    @Nonnull
    Theme getFactoryDefaultTheme();

    /**
     * Without authorization check.
     *
     * @return the theme, null when none has this id
     */
    @CheckForNull
    Theme getByIdUnauthorized(@Nonnull ThemeId themeId);

    /**
     * Replaces the attributes of the default theme by those of the given theme.
     *
     * @return the updated default theme
     */
    @Nonnull
    Theme updateDefaultTheme(@Nonnull ITheme newTheme, @Nonnull AuthorizationContext authorizationContext);

    /**
     * Sets one attribute of the default theme, keeping the others.
     */
    void setDefaultThemeAttribute(@Nonnull ThemeAttribute attribute,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
