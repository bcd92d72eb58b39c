package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents the information required for a user to update the mail address.
 */
@ParametersAreNonnullByDefault
public class EmailUpdate extends PasswordProtected {

  /**
   * Email and password are bound from the JSON body.
   */
  private final String _email;

  /**
   * Jackson binds the JSON properties "email" and "password" through this constructor.
   */
  public EmailUpdate(
      @JsonProperty("email") final String email,
      @JsonProperty("password") final String password) {
    super(password);
    _email = email;
  }

  @Nonnull
  public String getEmail() {
    return _email;
  }
}
