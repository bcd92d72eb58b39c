package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for changing an email address: the new address is required, the password is only
 * needed when users change their own address and may be absent otherwise.
 */
public class UpdateEmailAddress {
   private final String _newEmailAddress;
   private final String _password;

   /**
    * Neither value is trimmed or checked here; a missing password is null, and an empty one stays
    * empty.
    */
   @JsonCreator
   public UpdateEmailAddress(
         @JsonProperty(value = "newEmailAddress", required = true) final String newEmailAddress,
         @JsonProperty("password") final String password) {
      _newEmailAddress = newEmailAddress;
      _password = password;
   }

   public String getNewEmailAddress() {
      return _newEmailAddress;
   }

   public String getPassword() {
      return _password;
   }
}
