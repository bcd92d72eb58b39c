/*
 * Registers a person through the inherited flow, then imports the matching record from the import
 * source by email. It then imports memberships and subscriptions plus the configured default
 * entities, activates the account, and publishes the update and server events collected along the
 * way. The import runs after the base registration because it needs the new person id. An import
 * failure is only logged to IMPORTLOG, and the registration result is still returned. New persons
 * get their birthday visibility set to none.
 */
package de.braretix.onx.extensions.business.impl;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.extensions.business.StudienstiftungRegistrationService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.impl.RegistrationServiceImpl;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;

import java.util.List;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class StudienstiftungRegistrationServiceImpl
  extends RegistrationServiceImpl
  implements
  StudienstiftungRegistrationService
{
  private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

  @Autowired
  private PersonService _personService;

  @Autowired
  private UpdateEventHandler _updateHandler;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private StudienstiftungImportService _importService;

  /**
   * Empty unless the setter is called, so by default no extra memberships are passed to the
   * import.
   */
  private ImmutableSet<EntityId> _defaultMembershipEntityIds = ImmutableSet.of();

  public void setDefaultMembershipEntityIds(final List<Long> ids)
  {
    // Converts the configured Long ids to EntityIds in a set, so duplicates collapse: [5, 5, 7]
    // gives two ids.
    _defaultMembershipEntityIds = FluentIterable.from(ids).
                                                 transform(EntityId.FROM_LONG).
                                                 toSet();
  }

  @Override
  public RegistrationResult register(final RegistrationModel registrationModel,
                                     final String language)
    throws RegistrationValidationException
  {
    // The caller's language is not passed on; the base registration always receives the German
    // language code "de".
    final RegistrationResult registrationResult = super.register(registrationModel,
                                                                 Locale.GERMANY.getLanguage());
    try
    {
      final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();
      // A null email is passed as an empty string rather than null.
      importRegisteredPerson(Strings.nullToEmpty(registrationModel.getEmail()),
                             registrationResult.getPersonId(),
                             eventCollector);
      // Events are published only when the whole import succeeded. On an ImportException the
      // collected events are dropped with the local collector.
      publishUpdateEvents(eventCollector);
    }
    catch (final ImportException e)
    {
      // The person created by the base registration stays as it is; only the log records the
      // failed import.
      IMPORT_LOG.error("Unable to import newly registered account " +
                       registrationResult.getPersonId(),
                       e);
    }
    return registrationResult;
  }

  private void importRegisteredPerson(final String eMail,
                                      final PersonId registeredUserId,
                                      final ImportUpdateEventCollector eventCollector)
    throws ImportException
  {
    final DatabasePersonImportModel importModelByMail = _importService.importPerson(eMail,
                                                                                    eventCollector);
    // The import service returns null when the source has no person for this email, which is
    // turned into an ImportException so register logs it.
    if (importModelByMail == null)
    {
      throw new ImportException("Cannot find user with email " +
                                eMail +
                                " in datasource.");
    }
    // Memberships are looked up by the external id from the imported record, not by email, and
    // attached to the newly registered person id.
    _importService.importMembershipsAndSubscriptionsByExternalId(importModelByMail.getExternalId(),
                                                                 registeredUserId,
                                                                 _defaultMembershipEntityIds,
                                                                 eventCollector);
    // Activation happens only after both import steps succeeded, so a failed import leaves the
    // account as the base registration created it.
    _personService.activateAccountById(registeredUserId);
    IMPORT_LOG.info("Successfully registered and imported new user with email {}",
                    eMail);
  }

  private void publishUpdateEvents(final ImportUpdateEventCollector eventCollector)
  {
    // Update events go to the handler first, then server events to the event bus, and the
    // collector is cleared afterwards.
    _updateHandler.onChanges(eventCollector.getUpdateEvents());
    _eventBus.post(eventCollector.getServerEvents());
    eventCollector.clear();
  }

  @Override
  protected DBPerson createDBPerson(final RegistrationModel registrationModel,
                                    final TenantId tenantId,
                                    final String languageCode,
                                    final boolean activated)
  {
    // The base class builds the person, and this override then hides the birthday.
    final DBPerson result = super.createDBPerson(registrationModel,
                                                 tenantId,
                                                 languageCode,
                                                 activated);
    // hide birthday by default.
    result.setBirthdayVisibility(BirthdayVisibility.NONE);
    return result;
  }
}
