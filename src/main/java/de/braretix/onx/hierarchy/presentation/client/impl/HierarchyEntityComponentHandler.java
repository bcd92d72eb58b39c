/*
 * Places the hierarchy widget into a placeholder for an entity's page component and supplies that
 * component's configuration widget. getEntityComponentWidget acts only when the component's module
 * data is HierarchyModuleData; otherwise the placeholder is left unchanged. It gets the widget
 * through the stored ClientFactory's hierarchy factory, not through the clientFactory argument.
 */
package de.braretix.onx.hierarchy.presentation.client.impl;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.hierarchy.shared.model.HierarchyModuleData;

import javax.annotation.Nonnull;

public class HierarchyEntityComponentHandler implements EntityComponentHandler
{
	private final ClientFactory _clientFactory;

	/**
	 * @param clientFactory
	 *          the client factory
	 */
	public HierarchyEntityComponentHandler(@Nonnull final ClientFactory clientFactory)
	{
		_clientFactory = clientFactory;
	}

	@Override
	public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel,
			final EntityDetails entity)
	{
		final ModuleData moduleData = componentModel.getModuleData();
		// The instanceof guards the cast below. Null module data or another module type also fails
		// this test, so nothing is placed.
		if (moduleData instanceof HierarchyModuleData)
		{
			final String customizedTitle = componentModel.getPositionConfig().getCustomizedTitle();
			final EntityType type = entity.getType();
			// The widget title is the configured custom title. If StringUtil.isBlank rejects that
			// title, the entity type's default title from getDefaultTitle is used instead.
			placeHolder.replace(_clientFactory.hierarchyClientFactory().createHierarchyModuleWidget(
					StringUtil.isBlank(customizedTitle) ? getDefaultTitle(type) : customizedTitle, (HierarchyModuleData) moduleData, type, entity.getId()));
		}
	}

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig componentPositionConfig, final EntityId entityId,
			final ComponentConfigurationEntityEditModel entityEditModel)
	{
		// The configurator is always labelled with the default title, whatever custom title is
		// stored in the position config.
		return ComponentConfiguratorWidget.withoutRoleConfig(getDefaultTitle(entityEditModel.getEntityType()), componentPositionConfig, entityEditModel,
				true);
	}

	@Nonnull
	private String getDefaultTitle(@Nonnull final EntityType entityType)
	{
		// Looks up the localized entity constants for the given type and takes their
		// childHierarchy text, so the title differs by entity type.
		return I18nMediator.getEntityConstantsByEntityType(entityType).childHierarchy();
	}
}
