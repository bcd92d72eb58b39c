/*
 * Gives entity page modules one entry point: fetching one module's data for a shown entity, and
 * creating module data for entities grouped by component type, with events gathered in the
 * caller's collector.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;

/**
 * The modules (components) of entity pages, each served by its {@link EntityModuleHandler}.
 */
public interface EntityModuleService {

    ModuleData getModule(SearchAuthorizationCheckContext authorizationContext, EntityItem entity, ComponentType componentType) throws InvalidIDException;

    /**
     * The multimap groups entities per component type, while EntityModuleHandler.create takes one
     * type with its entities.
     */
    void create(ListMultimap<ComponentType, DBEntity> entitiesForComponentTypeMap, ServerEventCollector eventCollector);
}
