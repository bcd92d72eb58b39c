/*
 * Models the logged-in person by extending `Person` with a tenant and a terms-accepted state.
 * Visible is fixed to true, and the email is set through the inherited setter after construction.
 */
package de.braretix.connect.api.person.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The logged in person: the person with its email, the tenant of the login and whether the terms
 * have been accepted.
 */
@ParametersAreNonnullByDefault
public class CurrentPerson extends Person {

  private static final long serialVersionUID = 1L;

  private final TenantId _tenantId;
  /**
   * Kept as a nullable `Boolean`, so a caller can pass null when no value was supplied.
   */
  private final Boolean _termsAccepted;

  public CurrentPerson(final ProfileId id,
                       @Nullable final String name,
                       @Nullable final String firstname,
                       @Nullable final String lastname,
                       @Nullable final String imageUrl,
                       @Nullable final String imageUrlPattern,
                       @Nullable final String language,
                       @Nullable final ImmutableList<String> activeComponentTypes,
                       final boolean activated,
                       final boolean blocked,
                       final boolean deleted,
                       @Nullable final String email,
                       @Nullable final TenantId tenantId,
                       @Nullable final Boolean termsAccepted) {
    // The primitive activated and blocked values are boxed into `Person`'s nullable `Boolean`
    // parameters, so for a current person these flags are never null.
    super(id, name, firstname, lastname, imageUrl, imageUrlPattern, language, activeComponentTypes, true,
        activated, blocked, deleted);
    // `Person`'s constructor takes no email, so the email is set here, after `super` has run.
    setEmail(email);
    _tenantId = tenantId;
    _termsAccepted = termsAccepted;
  }

  /**
   * Null for a login without tenant.
   */
  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

  @CheckForNull
  public Boolean getTermsAccepted() {
    // May be null, so callers must check it before unboxing to avoid a `NullPointerException`.
    return _termsAccepted;
  }
}
