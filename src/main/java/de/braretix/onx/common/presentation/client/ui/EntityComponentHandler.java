package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Generic handler for UI elements belonging to an entity component
 */
public interface EntityComponentHandler {

	/**
	 * Retrieves the entities component widget representing the actual data to user
	 * 
	 * @param clientFactory
	 *            the client factory to use
	 * @param placeholder
	 *            to display a spinner on async. load data
	 * @param config
	 *            the component configuration
	 * @param entity
	 *            the entity details
	 */
	void getEntityComponentWidget(@Nonnull ClientFactory clientFactory, @Nonnull PlaceHolder placeholder,
			@Nonnull ComponentModel config, EntityDetails entity);

	/**
	 * @param position
	 *            of the entityEditModel component in the component list
	 * @param entityId
	 *            the id of the entity
	 * @param componentConfigurationEntityEditModel
	 *            the edit model of the component configuration
	 * @return the configurator widget for the component
	 */
	ComponentConfiguratorWidget getEntityComponentConfigWidget(ComponentPositionConfig position,
			@Nonnull EntityId entityId, @Nonnull ComponentConfigurationEntityEditModel componentConfigurationEntityEditModel);
}
