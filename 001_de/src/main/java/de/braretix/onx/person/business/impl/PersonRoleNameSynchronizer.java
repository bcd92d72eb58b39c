package de.braretix.onx.person.business.impl;

import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Keeps the role names of the database (which person roles may be assigned) equal to the person roles of the
 * configuration file: at start and whenever the configuration file is reloaded.
 */
@Component
public class PersonRoleNameSynchronizer implements ServerEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(PersonRoleNameSynchronizer.class);

    private final ConfigFileService _configFileService;
    private final PersonDAO _personDAO;

    public PersonRoleNameSynchronizer(@Nonnull final ConfigFileService configFileService, @Nonnull final PersonDAO personDAO) {
        _configFileService = configFileService;
        _personDAO = personDAO;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void onStart() {
        synchronize();
    }

    @Subscribe
    public void onConfigChange(@Nonnull final ConfigFileChangeEvent event) {
        synchronize();
    }

    private void synchronize() {
        try {
            _personDAO.synchronizePersonRoles(_configFileService.getConfigFile().getAllPersonRoles());
        } catch (final RuntimeException e) {
            LOG.error("The person roles of the configuration file could not be stored", e);
        }
    }
}
