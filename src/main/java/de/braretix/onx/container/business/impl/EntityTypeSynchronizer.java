package de.braretix.onx.container.business.impl;

import de.braretix.onx.common.business.configfile.AbstractConfigFileSynchronizer;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.container.integration.persistence.EntityDAO;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Component;

/**
 * Keeps the entity types of the database (table entity_type, which every entity's type must name) equal to the
 * entity types of the configuration file: at start and whenever the configuration file is reloaded.
 */
@Component
public class EntityTypeSynchronizer extends AbstractConfigFileSynchronizer {

    private final EntityDAO _entityDAO;

    public EntityTypeSynchronizer(@Nonnull final ConfigFileService configFileService, @Nonnull final EntityDAO entityDAO) {
        super(configFileService, "entity types");
        _entityDAO = entityDAO;
    }

    @Override
    protected void synchronize(@Nonnull final ConfFile configFile) {
        _entityDAO.synchronizeEntityTypes(configFile.getEntityTypes());
    }
}
