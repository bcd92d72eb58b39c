/*
 * Front for profile page modules. It fetches the data that a component type shows on a profile
 * under a search authorization context, and it creates a new component's content on a profile,
 * handing the resulting server events to the given collector.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;

/**
 * The modules (components) of profile pages, each served by its {@link ProfileModuleHandler}.
 */
public interface ProfileModuleService {

    ModuleData getModule(SearchAuthorizationCheckContext authorizationContext, ProfileItem parentItem, ComponentType componentType)
            throws InvalidIDException;

    /**
     * The argument order differs from ProfileModuleHandler.create, which takes the profile first
     * and the component type second.
     */
    void create(ComponentType type, ProfileItem parentProfileItem, ServerEventCollector eventCollector);
}
