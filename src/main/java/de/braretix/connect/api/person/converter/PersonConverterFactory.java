package de.braretix.connect.api.person.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;

import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts person teasers of the business layer (authors, likers, ...) into API persons. The
 * active profile component types are not computed here (no authorization context), so they stay
 * null; the person endpoints fill them in.
 */
@Component
@ParametersAreNonnullByDefault
public class PersonConverterFactory {

  private final UrlService _urlService;
  private final Settings _settings;

  @Autowired
  public PersonConverterFactory(final UrlService urlService, final Settings settings) {
    // Both services are Spring beans and the factory holds no per-request state, so one instance
    // serves all callers.
    _urlService = urlService;
    _settings = settings;
  }

  /**
   * The returned function maps null to null.
   */
  @Nonnull
  public Function<PersonTeaserModel, Person> converter() {
    return new NullPermeableFunction<PersonTeaserModel, Person>() {
      @Override
      protected Person applySafe(final PersonTeaserModel teaser) {
        return convert(teaser);
      }
    };
  }

  /**
   * Converts one teaser; a person without own language gets the default language.
   */
  @Nonnull
  public Person convert(final PersonTeaserModel teaser) {
    final PersonId personId = teaser.getId();
    // Only null falls back to the default language; an empty language id is passed through
    // unchanged.
    final String language = teaser.getLanguageId();
    // Arguments are positional and must follow Person's order: the null is the component types,
    // then visible, active, blocked and deleted. Swapped booleans still compile.
    return new Person(
        personId.asProfileId(),
        teaser.getFullName(),
        teaser.getFirstname(),
        teaser.getLastname(),
        _urlService.getUserImageUrl(teaser.getLogo()),
        _urlService.getUserImageUrlPattern(teaser.getLogo()),
        language == null ? _settings.defaultLanguage() : language,
        null,
        teaser.isVisible(),
        teaser.isActive(),
        teaser.isBlocked(),
        teaser.isDeleted());
  }
}
