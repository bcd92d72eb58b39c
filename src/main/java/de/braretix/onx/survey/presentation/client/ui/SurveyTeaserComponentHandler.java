/*
 * Connects the survey teaser component to the container's component framework as a single enum
 * constant. The configuration side returns a role-based configurator labelled with survey texts.
 * The display side passes the component's module data to the survey client factory, which builds
 * the teaser widget into the given placeholder.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.survey.shared.model.SurveyModuleData;

public enum SurveyTeaserComponentHandler implements EntityComponentHandler {
    INSTANCE;

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(
            final ComponentPositionConfig component, final EntityId entityId,
            final ComponentConfigurationEntityEditModel entityEditModel) {
        return ComponentConfiguratorWidget.withRoleConfig(
                I18nMediator.SURVEY.surveyComponentLabel(),
                I18nMediator.SURVEY.moduleConfigurationMay(),
                component, entityEditModel, false);
    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory,
            final PlaceHolder placeHolder, final ComponentModel componentModel,
            final EntityDetails entity) {
        // Without module data nothing is created, and the placeholder is left as it is.
        ModuleData moduleData = componentModel.getModuleData();
        if (moduleData != null) {
            // The cast requires the module data to be a SurveyModuleData; any other subtype throws
            // a ClassCastException here.
            clientFactory.surveyClientFactory().createSurveyTeaserComponentWidget((SurveyModuleData) moduleData, placeHolder);
        }
    }
}
