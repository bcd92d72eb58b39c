/*
 * Holds the profile attributes configuration as exchanged with clients: module types, section
 * configurations, and three optional sets of role and person field names. Jackson fills all five
 * through the constructor and requires only "modules" and "sections"; each optional set is null
 * when its key is absent. On output, the getters marked NON_NULL leave null sets out of the JSON,
 * so the general configuration, which has no editable roles, writes no "editableRoles" key.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of the profile attributes configuration: modules and sections, plus the roles that may
 * edit the profile (per-profile view only) and the hidden and modification restricted person
 * fields. Only modules and sections are read from a request body.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributesConfiguration {
   private final ImmutableSet<ProfileModuleType> _modules;
   /**
    * Null unless supplied; see getEditableRoles.
    */
   private final ImmutableSet<String> _editableRoles;
   private final ImmutableList<ProfileSectionConfiguration> _sections;
   /**
    * No empty set replaces a missing one, so null and empty stay distinct in the output: null is
    * omitted and an empty set is written as [].
    */
   private final ImmutableSet<String> _hiddenPersonFields;
   private final ImmutableSet<String> _restrictedPersonFields;

   /**
    * Stores every reference as given, without null checks or copies.
    */
   @JsonCreator
   public ProfileAttributesConfiguration(
         @JsonProperty(value = "modules", required = true) final ImmutableSet<ProfileModuleType> modules,
         @JsonProperty(value = "editableRoles", required = false) @Nullable final ImmutableSet<String> editableRoles,
         @JsonProperty(value = "sections", required = true) final ImmutableList<ProfileSectionConfiguration> sections,
         @JsonProperty(value = "hiddenPersonFields", required = false) @Nullable final ImmutableSet<String> hiddenPersonFields,
         @JsonProperty(value = "restrictedPersonFields", required = false) @Nullable final ImmutableSet<String> restrictedPersonFields) {
      _modules = modules;
      _editableRoles = editableRoles;
      _sections = sections;
      _hiddenPersonFields = hiddenPersonFields;
      _restrictedPersonFields = restrictedPersonFields;
   }

   @Nonnull
   public ImmutableSet<ProfileModuleType> getModules() {
      return _modules;
   }

   /**
    * Null in the general configuration, filled in the per-profile configuration.
    */
   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableSet<String> getEditableRoles() {
      return _editableRoles;
   }

   @Nonnull
   public ImmutableList<ProfileSectionConfiguration> getSections() {
      return _sections;
   }

   /**
    * Because of NON_NULL, the "hiddenPersonFields" key is dropped from the JSON when this is null,
    * but an empty set is still written.
    */
   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableSet<String> getHiddenPersonFields() {
      return _hiddenPersonFields;
   }

   /**
    * Handled like getHiddenPersonFields: the key is omitted for null and written for an empty set.
    */
   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableSet<String> getRestrictedPersonFields() {
      return _restrictedPersonFields;
   }
}
