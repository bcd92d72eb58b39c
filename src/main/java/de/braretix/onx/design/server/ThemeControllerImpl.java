/*
 * Serves the theme remote calls on the server by delegating to injected services and turning each
 * returned theme into a FrontendTheme copy for the client. Reading the current default goes
 * through the tenant-design theme service, while updating and reading the factory default go
 * through the other theme service, so both must agree on what the default theme is. Resource URIs
 * are resolved against the servlet request and response of the call being served. The editable
 * attribute list comes from the config service with some attributes filtered out.
 */
package de.braretix.onx.design.server;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.web.design.WebResourceHandler;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.gwtwidgets.server.spring.ServletUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThemeControllerImpl implements ThemeController
{
    @Autowired
    private ThemeService _legacyThemeService;
    @Autowired
    private de.braretix.onx.tenantdesign.ThemeService _themeService;
    @Autowired
    private SessionAuthorizationContextProvider _authContextProvider;
    @Autowired
    private WebResourceHandler _webResourceHandler;
    @Autowired
    private ConfigService _configService;

    @Override
    public FrontendTheme getDefaultTheme()
    {
        // Asks the tenant-design service for its legacy theme with a null argument and copies the
        // result into the client model.
        return FrontendTheme.copyOf(_themeService.getLegacyTheme(null));
    }

    @Override
    public FrontendTheme updateDefaultTheme(final FrontendTheme newTheme) throws ServiceException
    {
        // The current user's authorization context is handed to the service together with the new
        // values.
        return FrontendTheme.copyOf(_legacyThemeService.updateDefaultTheme(newTheme,
            _authContextProvider.getAuthorizationContextForCurrentUser()));
    }

    @CheckForNull
    private FrontendTheme toFrontendTheme(@Nullable final Theme theme)
    {
        return theme != null ? FrontendTheme.copyOf(theme) : null;
    }

    @Override
    public ImmutableMap<WebResource, String> getCurrentResourceUris(final Set<WebResource> resources)
    {
        // ServletUtils supplies the request and response bound to the call being served; when
        // either is missing, for example outside a request, an empty map is returned and the
        // resource handler is not asked.
        final HttpServletRequest request = ServletUtils.getRequest();
        final HttpServletResponse response = ServletUtils.getResponse();

        if ((request != null) && (response != null))
        {
            return _webResourceHandler.getCurrentResourceNames(resources, request, response);
        }
        return ImmutableMap.of();
    }

    @Override
    public ImmutableSet<ThemeAttributeType> getEditableThemeAttributes()
    {
        // Drops every attribute scoped to ENTITY_THEME and any attribute whose variable name
        // equals that of HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR; because it compares
        // variable names, other attribute types sharing that name are dropped too.
        return _configService.getEditableThemeAttributes().stream()
            .filter(it -> !it.getScope().equals(ThemeAttributeType.Scope.ENTITY_THEME))
            .filter(it -> !it.getVariableName().equals(ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR.getVariableName()))
            .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public FrontendTheme getFactoryDefaultTheme() throws ServiceException
    {
        return FrontendTheme.copyOf(_legacyThemeService.getFactoryDefaultTheme());
    }
}
