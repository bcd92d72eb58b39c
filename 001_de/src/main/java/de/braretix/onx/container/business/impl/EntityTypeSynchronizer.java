package de.braretix.onx.container.business.impl;

import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.integration.persistence.EntityDAO;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Keeps the entity types of the database (table entity_type, which every entity's type must name) equal to the
 * entity types of the configuration file: at start and whenever the configuration file is reloaded.
 */
@Component
public class EntityTypeSynchronizer implements ServerEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(EntityTypeSynchronizer.class);

    private final ConfigFileService _configFileService;
    private final EntityDAO _entityDAO;

    public EntityTypeSynchronizer(@Nonnull final ConfigFileService configFileService, @Nonnull final EntityDAO entityDAO) {
        _configFileService = configFileService;
        _entityDAO = entityDAO;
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
            _entityDAO.synchronizeEntityTypes(_configFileService.getConfigFile().getEntityTypes());
        } catch (final RuntimeException e) {
            LOG.error("The entity types of the configuration file could not be stored", e);
        }
    }
}
