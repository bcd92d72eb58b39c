/*
 * Hidden super-admin endpoints under /internal/admin. Most forward straight to SuperAdminService
 * and answer 204 No Content. Three long cleanup jobs run on background threads instead: deleting
 * entities with deactivated types, deleting persons deactivated and inactive for 30 days, and
 * deleting deactivated persons without a tenant. Each job keeps its last Thread in a field, and a
 * new request starts a thread only if that field is null or the stored thread is no longer alive.
 * Otherwise the request is only logged. In every case the HTTP response returns without waiting
 * for the job.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import io.swagger.v3.oas.annotations.Hidden;

import java.time.Duration;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/internal/admin")
@Hidden
@ParametersAreNonnullByDefault
public class SuperAdminController
{
    private static final Logger LOG = LoggerFactory.getLogger(SuperAdminController.class);

    private final SuperAdminService _superAdminService;
    private final EntityService _entityService;
    private final PersonService _personService;

    /**
     * Runs the entity cleanup in a fixed order: delete the entities, start the toro permission
     * resync, wait one minute, then trigger the toro reindex. Only InterruptedException is caught.
     * Any other exception ends the thread without running the later steps.
     */
    private final Runnable _deleteEntityWithDeactivatedTypes = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                _entityService.deleteEntitiesWithDeactivatedTypes();
                LOG.info("Deleting all entities with deactivated type finished. "
                        + "Start to resync all Permissions...");
                
                _superAdminService.syncToroPermissions();
                LOG.info(
                        "Resync toro Permissions started. Wait for 60 sec. to give sync toro permission time to complete sync...");
                // This is a fixed 60000 ms pause between starting the permission resync and
                // starting the reindex, as the log text says. Nothing checks that the resync has
                // actually finished.
                Thread.sleep(Duration.ofMinutes(1).toMillis());
                
                LOG.info("Start Reindex toro...");
                _superAdminService.reindexToro();
                LOG.info("Reindex toro triggered. Deleting all entities with deactivated type done.");
            } catch (final InterruptedException e) {
                LOG.info("deleteEntityWithDeactivatedTypes was interrupted.");
            }
        }
    };

    /**
     * Each field holds the last thread started for its job, or null until the first request. The
     * alive checks below read it.
     */
    private Thread _resyncPermissionAndIndexThread;
    private Thread _deleteDeactivatedInactivePersonsThread;
    private Thread _deleteDeactivatedPersonsWithoutTenantThread;

    public SuperAdminController(final SuperAdminService superAdminService,
                                final EntityService entityService,
                                final PersonService personService)
    {
        _superAdminService = superAdminService;
        _entityService = entityService;
        _personService = personService;
    }

    @PostMapping("/sync/permissions")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncPermissions()
    {
        _superAdminService.syncAllPermissions();
    }

    @PostMapping("/sync/drive")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncDrive()
    {
        _superAdminService.syncJustDrive();
    }

    @PostMapping("/sync/driveChanges")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncDriveChanges()
    {
        // Sync changes from JustDrive before the change history is synced
        _superAdminService.syncDriveChanges();
        // Both calls run synchronously in the request thread, so the 204 comes only after both
        // return.
        _superAdminService.syncDriveChangeVersions();
    }

    @PostMapping("/reindex/driveMetadata")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reindexDriveMetadata()
    {
        _superAdminService.reindexDriveMetadata();
    }

    @PostMapping("/sync/people")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncPeople()
    {
        _superAdminService.syncJustPeople();
    }

    @PostMapping("/reindex/{filterType}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reindex(@PathVariable final StaticFilterType filterType)
    {
        // Spring converts the filterType path segment to a StaticFilterType; a value it cannot
        // convert fails before this method runs.
        _superAdminService.reindex(filterType);
    }

    @PostMapping("/reindex")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reindex()
    {
        // This overload has no path variable, so a bare /reindex reaches reindexEverything rather
        // than a single filter type.
        _superAdminService.reindexEverything();
    }

    @PostMapping("/flushCache")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushCache()
    {
        _superAdminService.flushCache();
    }

    @PostMapping("/flushCache/{personId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushCacheForPerson(@PathVariable("personId") final String personId)
    {
    	PersonId parsedPersonId = PersonId.parse(personId);
        // PersonId.parse returns null for bad input, so it is turned into an
        // IllegalArgumentException carrying the raw value.
        if (parsedPersonId == null) {
            throw new IllegalArgumentException(personId + " is not a valid person id.");
        }
        _superAdminService.flushPersonCache(parsedPersonId);
    }

    @PostMapping("/reloadOverride")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushLess()
    {
        _superAdminService.reloadOverrideLess();
    }

    @PostMapping("/entity/deleteEntityWithDeactivatedTypes")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteEntityWithDeactivatedTypes()
    {
        // A finished or never-started job lets a new thread start. A running one makes the request
        // a no-op apart from the log line.
        if (_resyncPermissionAndIndexThread != null && _resyncPermissionAndIndexThread.isAlive()) {
            LOG.info("A process to delete entities with deactivated type is already running. We wont trigger a new "
                    + "one...");

        } else {
            _resyncPermissionAndIndexThread = new Thread(_deleteEntityWithDeactivatedTypes,
                    "deleteEntityWithDeactivatedTypes");
            LOG.info("Trigger to delete entities with deactivated types...");
            // start returns immediately, so the caller gets 204 while the Runnable is still
            // working.
            _resyncPermissionAndIndexThread.start();
        }
    }
    
    @PostMapping("/person/deleteDeactivatedInactivePersons")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteDeactivatedInactivePersons()
    {           
 	   if (_deleteDeactivatedInactivePersonsThread != null && _deleteDeactivatedInactivePersonsThread.isAlive()) {
            LOG.info("A process to delete deactivated inactive persons is already running. We won't trigger a new one...");
        } else {
            _deleteDeactivatedInactivePersonsThread = new Thread(() -> {
	               // Duration.ofDays(30) sets the inactivity threshold passed to the service.
	               // Exceptions thrown here end only this background thread and skip the
	               // completion log.
	               _personService.deleteDeactivatedPersonInactiveSince(Duration.ofDays(30));
	               LOG.info("Deleting all deactivated inactive persons finished...");
	            }, "deleteDeactivatedInactivePersons");
            LOG.info("Trigger to delete deactivated inactive persons...");
            _deleteDeactivatedInactivePersonsThread.start();
        }
    }
    
    @PostMapping("/person/deleteDeactivatedPersonsWithoutTenant")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteDeactivatedPersonsWithoutTenant()
    {           
 	   // Same guard as the other jobs: a new thread is created only when the previous one is
 	   // absent or has ended.
 	   if (_deleteDeactivatedPersonsWithoutTenantThread != null && _deleteDeactivatedPersonsWithoutTenantThread.isAlive()) {
            LOG.info("A process to delete deactivated persons without tenant is already running. We won't trigger a new one...");
        } else {
            _deleteDeactivatedPersonsWithoutTenantThread = new Thread(() -> {
	               _personService.deleteDeactivatedPersonWithoutTenant();
	               LOG.info("Deleting all deactivated persons without tenant finished...");
	            }, "deleteDeactivatedInactivePersonsWithoutTenant");
            LOG.info("Trigger to delete deactivated persons without tenant...");
            // The thread is started with a name, so it can be told apart in thread dumps while the
            // deletion runs after the response.
            _deleteDeactivatedPersonsWithoutTenantThread.start();
        }
    }
}
