/*
 * Deactivates users whose import mappings are older than a configured number of days, but only
 * while that feature is enabled in Settings. Each candidate is marked inactive and reported to
 * PersonService, which adds its events to one shared ImportUpdateEventCollector. All events are
 * published together after the loop.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.migration.business.PersonImportDeactivationService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonImportDeactivationServiceImpl implements PersonImportDeactivationService {
  private final Settings _settings;
  private final PersonImportMappingDAO _personImportMappingDAO;
  private final PersonWriteDataService _personWriteDataService;
  private final PersonService _personService;
  private final UpdateEventHandler _updateHandler;
  private final JCEventBus _eventBus;

  @Autowired
  public PersonImportDeactivationServiceImpl(final Settings settings,
                                             final PersonImportMappingDAO personImportMappingDAO,
                                             final PersonWriteDataService personWriteDataService,
                                             final PersonService personService,
                                             final UpdateEventHandler updateHandler,
                                             final JCEventBus eventBus) {
    _settings = settings;
    _personImportMappingDAO = personImportMappingDAO;
    _personWriteDataService = personWriteDataService;
    _personService = personService;
    _updateHandler = updateHandler;
    _eventBus = eventBus;
  }

  /**
   * Does nothing when the setting is off. Otherwise it logs the candidate count and deactivates
   * each one. publishEvents still runs when the map is empty, in which case the collector holds
   * whatever the loop added, which is nothing.
   */
  @Override
  public void deactivateNoLongerImportedUsers() {
    if (_settings.isDeactivateNotImportedUsersEnabled()) {
      final int periodInDays = _settings.getDeactivateNotImportedUsersAfterDays();

      final Map<String, PersonId> candidatesForDeactivation =
          _personImportMappingDAO.getAllMappingsOlderThan(periodInDays);

      final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();

      PersonImportService.IMPORT_LOG.info("Found {} users that have not been imported for the past {} days. Deactivating them...",
                      candidatesForDeactivation.size(), periodInDays);

      // Only the PersonId values are used; the String keys of the mapping are ignored. Every
      // person in the map is deactivated and notified one after the other into the same collector.
      candidatesForDeactivation.values().forEach(personId -> {
        PersonImportService.IMPORT_LOG.info("Deactivating user with id {}", personId);

        _personWriteDataService.updatePersonActivated(personId, false);
        _personService.notifyPersonDeactivated(personId, eventCollector);
      });

      // Publishing once after the loop sends every deactivation's events in a single batch rather
      // than one batch per person.
      publishEvents(eventCollector);
    }
  }

  /**
   * Sends the collected update events to the update handler and the server events to the event
   * bus. It is protected, so a subclass can change how the batch is dispatched.
   */
  protected void publishEvents(final ImportUpdateEventCollector eventCollector) {
    _updateHandler.onChanges(eventCollector.getUpdateEvents());
    _eventBus.post(eventCollector.getServerEvents());
    // Cleared only after both sends have returned, so the same collector can be reused without
    // publishing its events twice.
    eventCollector.clear();
  }
}
