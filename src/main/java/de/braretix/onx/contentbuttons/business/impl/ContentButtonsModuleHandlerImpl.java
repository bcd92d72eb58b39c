/*
 * Spring service for the content buttons module of entity pages. It keeps no data of its own, so
 * creating the module for new entities does nothing. Its module data is computed on each request
 * from the configuration of the entity's type.
 */
package de.braretix.onx.contentbuttons.business.impl;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.contentbuttons.business.ContentButtonsModuleHandler;
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The content buttons module: which buttons it shows follows the configuration of the entity type.
 */
@Service
@ParametersAreNonnullByDefault
public class ContentButtonsModuleHandlerImpl implements ContentButtonsModuleHandler {

    /**
     * Source of the per-type setting that decides whether sub pages appear; injected by Spring.
     */
    @Autowired
    private EntityConfigService _entityConfig;

    /**
     * The component type, the entities and the event collector are all ignored, and no events are
     * added to the collector.
     */
    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // the module stores nothing of its own
    }

    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        // Only the entity's type decides the result; the authorization context and the component
        // type are not consulted, so every entity of one type gets the same data.
        return new ContentButtonsModuleData(_entityConfig.isShowSubpagesInContentButtons(entity.getEntity().getType()));
    }
}
