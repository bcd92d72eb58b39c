/*
 * Builds Guava functions that turn stored persons into API persons. One gives a plain Person for
 * anyone; the other gives a CurrentPerson for the logged-in user, with e-mail, tenant and terms
 * state. Both take the image URL and URL pattern from the UrlService and share getLanguage for the
 * default-language fallback. Only the current-person function computes active profile component
 * types. That costs an authorization context and a person-service lookup on every call.
 */
package de.braretix.connect.api.person.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.ProfileComponentInfo;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts stored persons into API persons. Only the current person gets the active profile
 * component types, computed with the person's own authorization context.
 */
@Component
@ParametersAreNonnullByDefault
public class DBPersonConverterFactory {

  private final UrlService _urlService;
  /**
   * Supplies the default language used when a person has none.
   */
  private final Settings _settings;
  private final PersonService _personService;
  /**
   * Builds the person's own authorization context for the component lookup in
   * getActiveComponentTypes.
   */
  private final AuthorizationContextProvider _authorizationContextProvider;

  @Autowired
  public DBPersonConverterFactory(final UrlService urlService, final Settings settings,
      final PersonService personService, final AuthorizationContextProvider authorizationContextProvider) {
    _urlService = urlService;
    _settings = settings;
    _personService = personService;
    _authorizationContextProvider = authorizationContextProvider;
  }

  /**
   * The returned function maps null to null.
   */
  @Nonnull
  public Function<DBPerson, Person> converterToPerson() {
    return new NullPermeableFunction<DBPerson, Person>() {
      @Override
      protected Person applySafe(final DBPerson person) {
        // Passes null where the current-person converter passes the active component types. It
        // passes true where PersonConverterFactory passes the teaser's visibility flag.
        return new Person(
            person.getId().asProfileId(),
            person.getFullName(),
            person.getFirstName(),
            person.getLastName(),
            _urlService.getUserImageUrl(person.getImage()),
            _urlService.getUserImageUrlPattern(person.getImage()),
            getLanguage(person),
            null,
            true,
            person.isActive(),
            person.isBlocked(),
            person.isDeleted());
      }
    };
  }

  /**
   * Converts the logged in person, with email, terms state and the tenant of the login (null for
   * a login without tenant). The returned function maps null to null.
   */
  @Nonnull
  public Function<DBPerson, CurrentPerson> converterToCurrentPerson(@Nullable final TenantId tenantId) {
    return new NullPermeableFunction<DBPerson, CurrentPerson>() {
      @Override
      protected CurrentPerson applySafe(final DBPerson person) {
        // The tenant given to the factory method is captured by this function. It is used both in
        // the result and for the authorization context, so one function serves one tenant.
        return new CurrentPerson(
            person.getId().asProfileId(),
            person.getFullName(),
            person.getFirstName(),
            person.getLastName(),
            _urlService.getUserImageUrl(person.getImage()),
            _urlService.getUserImageUrlPattern(person.getImage()),
            getLanguage(person),
            getActiveComponentTypes(person, tenantId),
            person.isActive(),
            person.isBlocked(),
            person.isDeleted(),
            person.getEmail(),
            tenantId,
            person.getTermsAccepted());
      }
    };
  }

  @Nonnull
  private String getLanguage(final DBPerson person) {
    final String language = person.getLanguageId();
    // A person with no language id gets the settings default, while a person with language id "de"
    // keeps "de".
    return language == null ? _settings.defaultLanguage() : language;
  }

  /**
   * Names of the profile components visible to the person itself.
   */
  @Nonnull
  private ImmutableList<String> getActiveComponentTypes(final DBPerson person, @Nullable final TenantId tenantId) {
    final PersonId personId = person.getId();
    // The context is built for the person itself in the given tenant. It uses the raw language id,
    // which may be null, not the default from getLanguage.
    final AuthorizationContext ownContext =
        _authorizationContextProvider.getAuthorizationContext(personId, tenantId, person.getLanguageId());
    // The lookup uses a one-element set, and the result is read back for the same id. Entries the
    // transform maps to null are dropped, and the rest keep the order the service returned them
    // in.
    return FluentIterable.from(_personService.getProfileComponentInfos(ImmutableSet.of(personId), ownContext).get(personId))
        .transform(ProfileComponentInfo.TO_NAME_IF_VISIBLE)
        .filter(Predicates.notNull())
        .toList();
  }
}
