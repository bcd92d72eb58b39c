/*
 * Request body carrying a single password string; Jackson builds it through the @JsonCreator
 * constructor, which declares "password" as required.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Password {
   private final String _password;

   @JsonCreator
   public Password(
         @JsonProperty(value = "password", required = true)
         final String password) {
      _password = password;
   }

   public String getPassword() {
      return _password;
   }
}
