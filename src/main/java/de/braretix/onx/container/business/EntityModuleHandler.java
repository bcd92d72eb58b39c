package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Serves one kind of module (component) of entity pages.
 */
public interface EntityModuleHandler {

    /**
     * Creates what the module needs for entities that got the component.
     */
    void create(@Nonnull ComponentType componentType, @Nonnull Iterable<DBEntity> entities,
            @Nonnull ServerEventCollector eventCollector);

    /**
     * The data the module shows on the page of the entity.
     */
    @CheckForNull
    ModuleData getModuleData(@Nonnull SearchAuthorizationCheckContext authorizationContext, @Nonnull EntityItem entity,
            @Nonnull ComponentType componentType) throws InvalidIDException;
}
