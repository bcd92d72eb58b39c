/*
 * Handles an entity's document component through a single enum instance. It supplies a
 * configurator widget that offers role configuration with document-module labels. For the entity
 * page itself it fills the placeholder with nothing.
 */
package de.braretix.onx.document.presentation.client;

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

/**
 * Handler for a drive document component.
 */
public enum DocumentComponentHandler implements EntityComponentHandler
{
    /**
     * The only instance; callers share it because an enum admits no further instances.
     */
    INSTANCE;

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(
            final ComponentPositionConfig component, final EntityId entityId,
            final ComponentConfigurationEntityEditModel entityEditModel)
    {
        // Built with the document module's name and configuration text as labels, the component
        // and edit model, a false flag and the ALLWAYS_DISABLED visibility option.
        return ComponentConfiguratorWidget.withRoleConfig(I18nMediator.DOCUMENT.fakeDocumentModule(), I18nMediator.DOCUMENT.moduleConfigurationMay(),
            component,
            entityEditModel, false, ComponentConfiguratorWidget.VisibilityOptions.ALLWAYS_DISABLED);
    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel, final EntityDetails entity)
    {
        // no widget is shown for this component
        placeHolder.replace(null);
    }

}
