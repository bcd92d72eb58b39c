/*
 * Maps a profile component type to an optional ProfileModuleHandler by visiting the type: the
 * survey type yields the injected SurveyService, and the default branch yields an empty Optional.
 * Both getModule and create resolve the handler anew on each call. Without a handler, getModule
 * returns null and create does nothing. The component type is passed on to the handler together
 * with the profile item.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.business.ProfileModuleService;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.business.SurveyService;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Dispatches the module operations of profile pages to the handler of each component type; only
 * surveys have one, the other profile components keep no module data.
 */
@Service
public class ProfileModuleServiceImpl implements ProfileModuleService {

    /**
     * Serves as the survey module handler, since visitSurvey returns it as a ProfileModuleHandler.
     */
    @Autowired
    private SurveyService _surveyService;

    @Nonnull
    private Optional<? extends ProfileModuleHandler> getHandler(@Nonnull ComponentType componentType) {
        // A fresh visitor is built per call; only visitSurvey is overridden, and visitDefault
        // supplies the empty result for the types not handled here.
        return componentType.accept(new DefaultComponentTypeVisitor<Optional<? extends ProfileModuleHandler>>() {
            @Override
            public Optional<SurveyService> visitSurvey() {
                return Optional.of(_surveyService);
            }

            @Override
            protected Optional<ProfileModuleHandler> visitDefault() {
                return Optional.empty();
            }
        });
    }

    @Override
    public ModuleData getModule(final SearchAuthorizationCheckContext authorizationContext,
        final ProfileItem parentItem, final ComponentType componentType) throws InvalidIDException {
        // Returns null for component types that have no module handler, as for entities.
        final Optional<? extends ProfileModuleHandler> handler = getHandler(componentType);
        return handler.isPresent() ? handler.get().getModuleData(authorizationContext, parentItem, componentType) : null;
    }

    @Override
    public void create(final ComponentType type, final ProfileItem parentProfileItem, final ServerEventCollector eventCollector) {
        // For types without a handler nothing is created and nothing is added to eventCollector.
        getHandler(type).ifPresent(h -> h.create(parentProfileItem, type, eventCollector));
    }

}
