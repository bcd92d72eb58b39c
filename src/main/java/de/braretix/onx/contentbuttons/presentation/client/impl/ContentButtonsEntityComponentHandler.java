/*
 * Plugs the content-buttons module into entity pages. For display, it swaps the page's placeholder
 * for the module widget, built by the client factory from the component's module data. For
 * editing, it returns a configurator titled with the type's module title and offering no role
 * settings.
 */
package de.braretix.onx.contentbuttons.presentation.client.impl;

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
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;

public class ContentButtonsEntityComponentHandler implements EntityComponentHandler {
    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel, final EntityDetails entityDetails) {
        ModuleData moduleData = componentModel.getModuleData();
        // Any other kind of module data, or null, leaves the placeholder unchanged, so nothing is
        // shown for a mismatched component.
        if (moduleData instanceof ContentButtonsModuleData) {
            placeHolder.replace(clientFactory.contentButtonsClientFactory().createContentButtonsModuleWidget(entityDetails, (ContentButtonsModuleData) moduleData));
        }
    }

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig componentPositionConfig, final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {
        // The title comes from constants chosen by the edited entity's type.
        return ComponentConfiguratorWidget.withoutRoleConfig(I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType()).contentButtonsModuleTitle(),
            componentPositionConfig, entityEditModel, false);
    }

}
