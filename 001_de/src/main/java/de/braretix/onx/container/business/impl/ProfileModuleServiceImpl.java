package de.braretix.onx.container.business.impl;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.business.ProfileModuleService;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

/**
 * There are no module handlers here: getHandler is always empty, getModule always returns null and
 * create does nothing.
 */
@Service
public class ProfileModuleServiceImpl implements ProfileModuleService {

    @Nonnull
    private Optional<? extends ProfileModuleHandler> getHandler(@Nonnull ComponentType componentType) {
        return Optional.empty();
    }

    @Override
    public ModuleData getModule(final SearchAuthorizationCheckContext authorizationContext,
        final ProfileItem parentItem, final ComponentType componentType) {
        // Callers get null for every component type.
        return null;
    }

    @Override
    public void create(final ComponentType type, final ProfileItem parentProfileItem, final ServerEventCollector eventCollector) {

    }

}
