/*
 * Converts person teaser models of the business layer into API `PersonTeaser` objects through a
 * Guava `Function`. `converter()` builds a new function on each call. The function takes the id,
 * full name and state flags from the model. It asks the injected `UrlService` for the image URL
 * and the URL pattern of the teaser's logo.
 */
package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts person teasers of the business layer into API person teasers.
 */
@Component
@ParametersAreNonnullByDefault
public class PersonTeaserConverterFactory {

  private final UrlService _urlService;

  @Autowired
  public PersonTeaserConverterFactory(final UrlService urlService) {
    _urlService = urlService;
  }

  /**
   * The returned function maps a missing teaser (null) to null, so callers can filter it out.
   */
  @Nonnull
  public Function<PersonTeaserModel, PersonTeaser> converter() {
    // The anonymous function keeps a reference to `_urlService`, so it stays usable after
    // `converter()` returns.
    return new NullPermeableFunction<PersonTeaserModel, PersonTeaser>() {
      @Override
      protected PersonTeaser applySafe(final PersonTeaserModel teaser) {
        // The model's `PersonId` becomes the API's `ProfileId` through `asProfileId()`.
        final PersonId personId = teaser.getId();
        // The last four arguments follow the constructor order deleted, blocked, activated,
        // visible, so the model's `isActive()` fills the activated flag.
        return new PersonTeaser(
            personId.asProfileId(),
            teaser.getFullName(),
            _urlService.getUserImageUrl(teaser.getLogo()),
            _urlService.getUserImageUrlPattern(teaser.getLogo()),
            teaser.isDeleted(),
            teaser.isBlocked(),
            teaser.isActive(),
            teaser.isVisible());
      }
    };
  }
}
