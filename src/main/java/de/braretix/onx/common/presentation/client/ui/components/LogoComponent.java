/*
 * Entity page component, as a single-instance enum, that shows the entity's logo in large size.
 * Its config widget has no role configuration and is titled with the logo component text of the
 * entity type's constants. Rendering replaces the placeholder with a new panel that holds the
 * logo.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;

public enum LogoComponent implements EntityComponentHandler {
  INSTANCE;

  @Override
  public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component, final EntityId entityId,
          final ComponentConfigurationEntityEditModel entityEditModel) {
    // Constants are looked up per entity type, so the config title can differ between entity
    // types.
    final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
    return ComponentConfiguratorWidget.withoutRoleConfig(
        entityConstants.logoComponent(), component, entityEditModel, false);
  }

  @Override
  public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel, final EntityDetails entity) {
    // A new panel is created on every call, so no widget is shared between placements.
    placeHolder.replace(new LogoComponentWidget(entity));
  }

  /**
   * Plain panel that exists only to wrap the logo widget.
   */
  private static final class LogoComponentWidget extends FlowPanel {

    private LogoComponentWidget(final EntityDetails entity) {
      final Widget logo = new EntityLogoCreator(ImageSize.LARGE).create(entity, true);
      // When the creator yields no logo, the empty panel is still put into the placeholder.
      if (logo != null) {
        add(logo);
      }
    }
  }
}
