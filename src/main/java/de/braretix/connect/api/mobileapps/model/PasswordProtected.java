package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base for requests that must be confirmed with the user's current password.
 */
@ParametersAreNonnullByDefault
public abstract class PasswordProtected {

  /**
   * Holds the current password the user must supply to confirm the change.
   */
  private final String _password;

  /**
   * Package-private so only request types in this package extend it.
   */
  PasswordProtected(final String password) {
    _password = password;
  }

  @Nonnull
  public String getPassword() {
    return _password;
  }
}
