/*
 * Serves the wiki's startup configuration at GET /v1/wiki/config. For the calling user, it loads
 * the person record and converts it to the API person model. It then combines that person with the
 * ordered set of activated entity types and the client polling interval from settings into a
 * Config. All four collaborators are injected through the constructor.
 */
package de.braretix.connect.api.wiki.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.person.converter.DBPersonConverterFactory;
import de.braretix.connect.api.person.model.Person;
import de.braretix.connect.api.wiki.model.Config;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/wiki")
@Tag(name = "Wiki")
public class WikiController
{
  private final DBPersonConverterFactory _dbPersonConverterFactory;
  private final PersonReadDataService _personService;
  private final EntityConfigService _entityConfigService;
  private final Settings _settings;

  @Autowired
  public WikiController(final DBPersonConverterFactory dbPersonConverterFactory,
                        final PersonReadDataService personService, final EntityConfigService entityConfigService,
                        final Settings settings)
  {
    _dbPersonConverterFactory = dbPersonConverterFactory;
    _personService = personService;
    _entityConfigService = entityConfigService;
    _settings = settings;
  }

  @Nonnull
  @RequestMapping(path = "/config", method = RequestMethod.GET)
  @ResponseBody
  @Operation(description = "Returns the startup config for wiki.")
  public Config config(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
  {
    // The user id comes from the authorization context, not from a request parameter, so the
    // config always describes the caller.
    final PersonId id = authContext.getUserId();
    final DBPerson dbPerson = _personService.getPersonById(id);
    // A missing person record fails the request with NoSuchElementApiException rather than passing
    // null to the converter.
    if (dbPerson == null)
    {
      throw new NoSuchElementApiException("No person found with id " + id);
    }
    // The converter is fetched from the factory on each request and applied to the one loaded
    // record.
    Person person = ObjectUtil.checkNotNull(_dbPersonConverterFactory.converterToPerson().apply(dbPerson));
    // ImmutableSet keeps the iteration order the service produced, so that order reaches the
    // client unchanged.
    final ImmutableSet<EntityType> entityTypes = _entityConfigService.getOrderedActivatedEntityTypes();
    // The value is passed through as seconds, with no conversion or range check here.
    final int pollingIntervalInSeconds = _settings.getClientPollingInterval();
    return new Config(person, entityTypes, pollingIntervalInSeconds);
  }
}
