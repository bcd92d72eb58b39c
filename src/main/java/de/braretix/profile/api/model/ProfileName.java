/*
 * Carries the optional title and name parts of a JSON request body. Jackson fills every part
 * through the constructor, and nothing here checks, trims or combines the parts.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Request body with title and name parts of a profile; every part may be absent and is then null.
 */
public class ProfileName {
   private final String _title;
   private final String _firstname;
   private final String _lastname;
   private final String _additionalTitle;

   /**
    * No property is marked required, so a body of {} gives an object whose four getters all return
    * null.
    */
   @JsonCreator
   public ProfileName(
         @JsonProperty("title") @Nullable final String title,
         @JsonProperty("firstname") @Nullable final String firstname,
         @JsonProperty("lastname") @Nullable final String lastname,
         @JsonProperty("additionalTitle") @Nullable final String additionalTitle) {
      _title = title;
      _firstname = firstname;
      _lastname = lastname;
      _additionalTitle = additionalTitle;
   }

   @CheckForNull
   public String getTitle() {
      return _title;
   }

   @CheckForNull
   public String getFirstname() {
      return _firstname;
   }

   @CheckForNull
   public String getLastname() {
      return _lastname;
   }

   @CheckForNull
   public String getAdditionalTitle() {
      return _additionalTitle;
   }
}
