/*
 * Enum singleton that handles the calendar sheet component of an entity. For configuration it
 * returns a ComponentConfiguratorWidget without role settings, titled with the text for the
 * entity's type. For display it replaces the given placeholder with a panel that shows the
 * entity's start date.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.CalendarSheetDateWidget;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;

public enum CalendarSheetComponent implements EntityComponentHandler {

	INSTANCE;

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(
			final ComponentPositionConfig component,
			final EntityId entityId,
			final ComponentConfigurationEntityEditModel entityEditModel) {
		// The constants are looked up by the entity type of the edit model, so each entity type
		// gets its own title text.
		final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
		return ComponentConfiguratorWidget.withoutRoleConfig(
				entityConstants.calendarsheetComponent(),
				component,
				entityEditModel,
				false);
	}

	private static final class CalendarSheetComponentWidget extends FlowPanel {

		/**
		 * Wraps a single date widget built from the entity's start value, styled with
		 * calendarComponentStyle.
		 */
		private CalendarSheetComponentWidget(final EntityDetails entity) {
			final Widget w = new CalendarSheetDateWidget(entity.getStartAt());
			w.addStyleName("calendarComponentStyle");
			add(w);
		}
	}

	@Override
	public void getEntityComponentWidget(
			final ClientFactory clientFactory,
			final PlaceHolder placeHolder,
			final ComponentModel component,
			final EntityDetails entity) {

		// Each call builds a new widget; the client factory and component model are not used here.
		placeHolder.replace(new CalendarSheetComponentWidget(entity));
	}
}
