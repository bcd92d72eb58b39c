package de.braretix.onx.design.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Remote service for reading and updating the default theme.
 */
@RemoteServiceRelativePath(ThemeController.URL)
@ParametersAreNonnullByDefault
public interface ThemeController extends RemoteService
{
    /**
     * Relative path the GWT RPC servlet is mapped to; client and server must agree on it.
     */
    String URL = "/theme";

    /**
     * @return the default theme
     */
    @Nonnull
    FrontendTheme getDefaultTheme() throws ServiceException;

    /**
     * Updates the default theme with the given values.
     *
     * @param newTheme the default theme with the new values
     * @return the updated default theme
     */
    @Nonnull
    FrontendTheme updateDefaultTheme(FrontendTheme newTheme) throws ServiceException;

    /**
     * Maps each requested resource to its current URI. The result is empty when no servlet request
     * is active.
     */
    @Nonnull
    ImmutableMap<WebResource, String> getCurrentResourceUris(Set<WebResource> needed);

    /**
     * @return A list of all available theme attributes for administration.
     */
    @Nonnull
    ImmutableSet<ThemeAttributeType> getEditableThemeAttributes();

    /**
     * In contrast to {@link ThemeController#getDefaultTheme()}, this returns the theme with the values it was
     * created with.
     * @return the default factory theme.
     */
    @Nonnull
    FrontendTheme getFactoryDefaultTheme() throws ServiceException;
}
