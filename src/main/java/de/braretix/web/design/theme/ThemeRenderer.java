/*
 * Declares how a theme is rendered to text through FreeMarker templates, either the default theme
 * template or a named one given the theme's variables, and how its global attributes become a
 * name-to-value map.
 */
package de.braretix.web.design.theme;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.Theme;

import freemarker.template.TemplateException;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeRenderer {

    @Nonnull
    String renderTheme(Theme theme) throws TemplateException, IOException;

    @Nonnull
    String renderTemplateWithGlobalVariables(final Theme theme, final String templateName)
            throws TemplateException, IOException;

    @Nonnull
    public ImmutableMap<String, String> toGlobalAttributeMap(ITheme theme);

}
