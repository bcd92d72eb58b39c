package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All information always required to "connect" to the app.
 *
 * <p>An app fetches this object after authentication to get:
 * <ul>
 *   <li>information about the authenticated user itself</li>
 *   <li>some settings information that may apply to all users</li>
 * </ul>
 */
@ParametersAreNonnullByDefault
public class MobileAppsInfo {

  /**
   * Bundles the user and settings returned by the info endpoint.
   */
  private final MobileAppsUser _user;
  private final MobileAppsSettings _settings;

  public MobileAppsInfo(final MobileAppsUser user, final MobileAppsSettings settings) {
    _user = user;
    _settings = settings;
  }

  @Nonnull
  public MobileAppsUser getUser() {
    return _user;
  }

  @Nonnull
  public MobileAppsSettings getSettings() {
    return _settings;
  }
}
