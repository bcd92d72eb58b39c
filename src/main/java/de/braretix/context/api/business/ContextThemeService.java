package de.braretix.context.api.business;

import de.braretix.context.api.model.ContextTheme;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.design.shared.model.Theme;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Gives the theme of the client context: the tenant theme, or the default design theme when the
 * caller has no tenant.
 */
@ParametersAreNonnullByDefault
public interface ContextThemeService {

  /**
   * Never null. A caller without a tenant still gets a theme, the default design theme.
   */
  @Nonnull
  ContextTheme getTheme(AuthorizationContext authorizationContext);

  /**
   * Converts a design theme into the context form, with the colors and icons of the given apps.
   */
  @Nonnull
  ContextTheme convertDesignTheme(Theme designTheme, Iterable<UserAppConfig> availableApps);
}
