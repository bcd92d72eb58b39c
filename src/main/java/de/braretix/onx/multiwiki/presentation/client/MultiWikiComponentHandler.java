/*
 * Plugs MultiWiki into entity pages as a component. getEntityComponentWidget asks the client
 * factory for the component factory asynchronously, then builds a MultiWiki presenter from the
 * component's module data and shows it in the placeholder. getEntityComponentConfigWidget supplies
 * a configuration widget with role settings for the component.
 */
package de.braretix.onx.multiwiki.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.LoggingUtil;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;

import javax.annotation.Nonnull;

public class MultiWikiComponentHandler implements EntityComponentHandler {

	private final ClientFactory _clientFactory;

	public MultiWikiComponentHandler(@Nonnull final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	@Override
	public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel component,
			final EntityDetails entity) {
		// Rendering happens in the callback, so the placeholder is filled only once the component
		// factory is available.
		_clientFactory.multiWikiFactory().componentFactory(new ErrorHandlingAsyncCallback<MultiWikiComponentFactory>() {

			@Override
			public void handleSuccess(final MultiWikiComponentFactory result) {
				// The module data must be a MultiWikiClientModel; any other type fails the cast
				// inside the callback.
				MultiWikiClientModel model = (MultiWikiClientModel) component.getModuleData();
				// Missing module data only logs an error and leaves the placeholder empty.
				if (model == null) {
					LoggingUtil.error(this, "ModuleData for MultiWiki is missing.");
				}
				else {
					// The entity's id and type choose the related entity and the configuration,
					// such as browser search, for the new presenter.
					result.multiWikiPresenter(model, entity.getId(), entity.getType()).showIn(placeHolder);
				}
			}
		});
	}

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(ComponentPositionConfig component,
			EntityId entityId, ComponentConfigurationEntityEditModel entityEditModel) {
		// The widget is titled with the MultiWiki name and labels its role setting with the wiki
		// editor's configuration text.
		return ComponentConfiguratorWidget.withRoleConfig(I18nMediator.MULTI_WIKI.multiWiki(),
				I18nMediator.WIKI_EDITOR.moduleConfigurationMay(),
				component, entityEditModel, false);
	}

}
