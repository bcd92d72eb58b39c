package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Request body holding the role names to set for a profile; "roles" is required and may be empty.
 */
public class ProfileRoles {
   private final ImmutableList<String> _roles;

   /**
    * Jackson fails when "roles" is missing; an empty list passes, and duplicates are kept since it
    * is a list.
    */
   @JsonCreator
   public ProfileRoles(@JsonProperty(value = "roles", required = true) final ImmutableList<String> roles) {
      _roles = roles;
   }

   @Nonnull
   public ImmutableList<String> getRoles() {
      return _roles;
   }
}
