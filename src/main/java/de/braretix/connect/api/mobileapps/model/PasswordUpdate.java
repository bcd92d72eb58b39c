/*
 * Request body for the password change. Jackson binds "newPassword" and "password" through the
 * annotated constructor. The current password goes to the base class, and the controller passes
 * both values to the account settings service.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents the information required for a user to set a new password.
 */
@ParametersAreNonnullByDefault
public class PasswordUpdate extends PasswordProtected {

  private final String _newPassword;

  public PasswordUpdate(
      @JsonProperty("newPassword") final String newPassword,
      @JsonProperty("password") final String password) {
    super(password);
    _newPassword = newPassword;
  }

  @Nonnull
  public String getNewPassword() {
    return _newPassword;
  }
}
