/*
 * Supplies the display and configuration widgets for raw editor components on an entity; the four
 * constants behave the same except for the translated label each returns. Display reads the
 * component model's module data as a RawEditorVersion and puts an inline editor in place of the
 * placeholder, while configuration builds a role configurator titled with that label.
 */
package de.braretix.onx.raweditor.presentation.client;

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
import de.braretix.onx.raweditor.presentation.client.ui.InlineRawEditorComponentWidget;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;

import javax.annotation.Nonnull;

public enum RawEditorComponentHandler implements EntityComponentHandler {

	RAW_EDITOR1 {
		@Override
		protected String getLabel() {
			return I18nMediator.RAW_EDITOR.rawEditor1();
		}

	},
	RAW_EDITOR2 {
		@Override
		protected String getLabel() {
			return I18nMediator.RAW_EDITOR.rawEditor2();
		}
	},
	RAW_EDITOR3 {
		@Override
		protected String getLabel() {
			return I18nMediator.RAW_EDITOR.rawEditor3();
		}
	},
	RAW_EDITOR4 {
		@Override
		protected String getLabel() {
			return I18nMediator.RAW_EDITOR.rawEditor4();
		}
	};

	@Override
	public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel, final EntityDetails entity) {
		// Module data of any other type makes this cast throw ClassCastException.
		RawEditorVersion editorVersion = (RawEditorVersion) componentModel.getModuleData();
		// Without module data the placeholder is left as it is, so no editor is shown.
		if (editorVersion != null) {
			placeHolder.replace(new InlineRawEditorComponentWidget(editorVersion, clientFactory));
		}
	}

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component, final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {
		return ComponentConfiguratorWidget.withRoleConfig(getLabel(), I18nMediator.RAW_EDITOR.moduleConfigurationMay(), component, entityEditModel, false);
	}

	/**
	 * Implemented by each constant with its own translation; used as the configurator title.
	 */
	@Nonnull
	abstract protected String getLabel();
}
