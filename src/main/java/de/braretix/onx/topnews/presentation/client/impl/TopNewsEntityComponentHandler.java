/*
 * Connects the top-news module to entity pages. For rendering, it asks the shared ClientFactory
 * for a top-news widget for the entity and swaps that widget into the placeholder. For
 * configuration, it builds a configurator without role settings, titled with the localized
 * top-news module title for the entity's type. The component model passed in is not read, so the
 * widget depends only on the entity.
 */
package de.braretix.onx.topnews.presentation.client.impl;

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

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TopNewsEntityComponentHandler implements EntityComponentHandler {

	@Override
	public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder,
		@Nonnull final ComponentModel component, final EntityDetails entity) {
		// The widget is fetched through clientFactory rather than built here, so whichever
		// top-news factory the client factory returns is used.
		placeHolder.replace(clientFactory.topNewsClientFactory().createTopNewsWidget(entity));
	}

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component,
		final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {
		return ComponentConfiguratorWidget.withoutRoleConfig(
			I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType()).topNewsModuleTitle(), component,
				entityEditModel, false);
	}
}
