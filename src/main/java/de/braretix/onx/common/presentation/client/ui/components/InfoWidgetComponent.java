/*
 * Single shared handler that plugs the info widget into entity components. One method builds the
 * widget that configures the component: it has no role settings and is titled with the entity
 * type's localised info-widget name. The other method replaces the placeholder with an
 * InfoWidgetComponentWidget for the given entity and client factory.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;

public enum InfoWidgetComponent implements EntityComponentHandler {
  /**
   * The one enum constant gives a single stateless instance that callers share.
   */
  INSTANCE;


  @Override
  public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component,
      final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {
    // Constants are looked up by the entity type of the edit model, so the title's wording can
    // differ per entity type.
    EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
    return ComponentConfiguratorWidget.withoutRoleConfig(entityConstants.infoWidgetComponent(), component,
        entityEditModel, false);
  }

  @Override
  public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder,
      final ComponentModel componentModel, final EntityDetails entity) {
    placeHolder.replace(new InfoWidgetComponentWidget(entity, clientFactory));
  }
}
