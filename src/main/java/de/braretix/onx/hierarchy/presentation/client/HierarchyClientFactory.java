package de.braretix.onx.hierarchy.presentation.client;

import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.hierarchy.shared.model.HierarchyModuleData;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/** Factory creating hierarchy specific widgets */
@ParametersAreNonnullByDefault
public interface HierarchyClientFactory
{
	/**
	 * handles component configuration/display for the entity
	 *
	 * @return the handler
	 */
	@Nonnull
	EntityComponentHandler componentHandler();

	/**
	 * @param title
	 *          the component title.
	 * @param hierarchyModuleData
	 *          module data
	 * @param entityDetailsType
	 *          the type of the entity displayed by the widget
	 * @param entityId
	 *          the id of the entity displayed by the widget
	 * @return the {@link HierarchyModuleWidget}.
	 */
	@Nonnull
	Widget createHierarchyModuleWidget(String title, HierarchyModuleData hierarchyModuleData, EntityType entityDetailsType, EntityId entityId);

	/**
	 * create a logo for a module or null if there is no logo
	 *
	 * @param suggestModel
	 *          the model
	 * @return the logo, null if not available
	 */
	@CheckForNull
	Widget createHierarchyTeaserLogo(SuggestModel<?, ?> suggestModel);
}
