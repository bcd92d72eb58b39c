package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Contact status between the requester and a person, with the actions the requester may take. As
 * request body only the status is needed; the actions default to none.
 */
@ParametersAreNonnullByDefault
public class ContactStatusHolder {

  private final ContactStatus _contactStatus;
  private final ImmutableSet<ProfileAction> _allowedActions;

  @JsonCreator
  public ContactStatusHolder(
      @JsonProperty(value = "contactStatus", required = true) final ContactStatus contactStatus,
      @JsonProperty(value = "allowedActions", required = false) @Nullable final ImmutableSet<ProfileAction> allowedActions) {
    // Jackson rejects a body without contactStatus; a direct constructor call stores what it is
    // given.
    _contactStatus = contactStatus;
    // The fallback keeps getAllowedActions non-null, also when the JSON sends an explicit null.
    _allowedActions = allowedActions == null ? ImmutableSet.of() : allowedActions;
  }

  @Nonnull
  public ContactStatus getContactStatus() {
    return _contactStatus;
  }

  @Nonnull
  public ImmutableSet<ProfileAction> getAllowedActions() {
    return _allowedActions;
  }
}
