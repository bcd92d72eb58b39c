package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Serves one kind of module (component) of profile pages.
 */
public interface ProfileModuleHandler {

    /**
     * Creates what the module needs for a profile that got the component.
     */
    void create(@Nonnull ProfileItem parentProfileItem, @Nonnull ComponentType componentType,
            @Nonnull ServerEventCollector eventCollector);

    /**
     * The data the module shows on the profile page of the person.
     */
    @CheckForNull
    ModuleData getModuleData(@Nonnull SearchAuthorizationCheckContext authorizationContext, @Nonnull ProfileItem person,
            @Nonnull ComponentType componentType) throws InvalidIDException;
}
