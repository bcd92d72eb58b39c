/*
 * Embeds wiki editor modules in entity pages and builds their configuration widget. Unlike the
 * top-news handler, that widget includes role settings, shown with a localized title and a second
 * localized text.
 */
package de.braretix.onx.wikieditor.presentation.client;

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
import de.braretix.onx.wikieditor.presentation.client.ui.WikiEditorComponent;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;

import javax.annotation.Nonnull;

public class WikiEditorComponentHandler implements EntityComponentHandler {

	private final ClientFactory _clientFactory;

	public WikiEditorComponentHandler(@Nonnull final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component, final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {

		return ComponentConfiguratorWidget.withRoleConfig(
			I18nMediator.WIKI_EDITOR.wikiEditor(),
			I18nMediator.WIKI_EDITOR.moduleConfigurationMay(),
			component, entityEditModel, false);
	}

	/**
	 * Renders with the ClientFactory held since construction; the clientFactory argument is not
	 * used.
	 */
	@Override
	public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel, final EntityDetails entity) {
		final ModuleData moduleData = componentModel.getModuleData();
		// A component with no module data, or with data of another module type, renders nothing
		// and leaves the placeholder as it was.
		if (moduleData != null) {
			if (moduleData instanceof WikiEditor) {
				// The entity's type goes to the editor component along with the module data.
				placeHolder.replace(new WikiEditorComponent(_clientFactory, (WikiEditor) moduleData, entity.getType()));
			}
		}
	}
}
