/*
 * Supplies the entity-level hooks for the workstream component. The configuration widget is built
 * with role configuration and workstream texts. The widget-rendering hook has an empty body.
 */
package de.braretix.onx.workstream.presentation.client;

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

public enum WorkStreamComponentHandler implements EntityComponentHandler {
  /**
   * The handler has no fields, so one shared constant instance is enough.
   */
  INSTANCE;


  @Override
  public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component,
                                                                    final EntityId entityId,
                                                                    final ComponentConfigurationEntityEditModel entityEditModel) {
    // The configurator is titled with workstreamNameEntity applied to an empty entity name and
    // described by moduleConfigurationMay. The component position and edit model are passed
    // straight through to withRoleConfig.
    return ComponentConfiguratorWidget.withRoleConfig(I18nMediator.WORKSTREAM_MSG.workstreamNameEntity(""),
                                                      I18nMediator.WORKSTREAM_MSG.moduleConfigurationMay(), component,
                                                      entityEditModel, false);
  }

  /**
   * Because the body is empty, calling this leaves the given placeholder untouched and uses none
   * of its arguments.
   */
  @Override
  public void getEntityComponentWidget(final ClientFactory clientFactory,
                                       final PlaceHolder placeHolder,
                                       final ComponentModel componentModel,
                                       final EntityDetails entity) {



  }
}
