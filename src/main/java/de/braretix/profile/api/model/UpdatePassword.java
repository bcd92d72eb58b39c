/*
 * Request body for changing a password, built by Jackson through the @JsonCreator constructor.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdatePassword {
   private final String _oldPassword;
   private final String _newPassword;

   /**
    * Only newPassword is marked required. oldPassword uses the default required=false, so
    * getOldPassword can return null when the field is absent.
    */
   @JsonCreator
   public UpdatePassword(
         @JsonProperty("oldPassword") final String oldPassword,
         @JsonProperty(value = "newPassword", required = true) final String newPassword) {
      _oldPassword = oldPassword;
      _newPassword = newPassword;
   }

   public String getNewPassword() {
      return _newPassword;
   }

   public String getOldPassword() {
      return _oldPassword;
   }
}
