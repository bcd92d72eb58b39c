package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of a person: the teaser data plus first and last name, language, the active profile
 * component types (null where they were not computed) and the email, which is only set for callers
 * allowed to see it.
 */
@ParametersAreNonnullByDefault
public class Person extends PersonTeaser {

  private static final long serialVersionUID = 1L;

  private final String _firstname;
  private final String _lastname;
  private final String _language;
  private final ImmutableList<String> _activeComponentTypes;
  /**
   * This is the only non-final field: email is not a creator property and is assigned after
   * construction through setEmail.
   */
  private String _email;

  /**
   * As request body every property is optional; a missing "activated" stays null, which tells an
   * update to leave the activation alone.
   */
  @JsonCreator
  public Person(@JsonProperty("id") final ProfileId id,
                @JsonProperty("name") @Nullable final String name,
                @JsonProperty("firstname") @Nullable final String firstname,
                @JsonProperty("lastname") @Nullable final String lastname,
                @JsonProperty("imageUrl") @Nullable final String imageUrl,
                @JsonProperty("imageUrlPattern") @Nullable final String imageUrlPattern,
                @JsonProperty("language") @Nullable final String language,
                @JsonProperty("activeComponentTypes") @Nullable final ImmutableList<String> activeComponentTypes,
                @JsonProperty("visible") final boolean visible,
                @JsonProperty("activated") @Nullable final Boolean activated,
                @JsonProperty("blocked") @Nullable final Boolean blocked,
                @JsonProperty("deleted") final boolean deleted) {
    // A missing visible or deleted in a request body becomes false, since they are primitives; a
    // missing blocked stays null like activated. The superclass takes the flags in the reverse
    // order.
    super(id, name, imageUrl, imageUrlPattern, deleted, blocked, activated, visible);
    _firstname = firstname;
    _lastname = lastname;
    _language = language;
    // Stored as given: null means not computed and stays distinct from an empty list.
    _activeComponentTypes = activeComponentTypes;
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
  public String getLanguage() {
    return _language;
  }

  @CheckForNull
  public ImmutableList<String> getActiveComponentTypes() {
    return _activeComponentTypes;
  }

  @CheckForNull
  public String getEmail() {
    return _email;
  }

  /**
   * This mutates the object, so an instance shared between callers changes for all of them.
   */
  public void setEmail(@Nullable final String email) {
    _email = email;
  }
}
