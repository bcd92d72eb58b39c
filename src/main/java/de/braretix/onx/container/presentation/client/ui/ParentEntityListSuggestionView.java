package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * View for suggesting parent entities in a paged list
 */
public interface ParentEntityListSuggestionView extends IsWidget {

	/**
	 * Callback when the user selects the entity by clicking the title
	 */
	public interface ParentSelectedCallback {
		/**
		 * Called when the user selects the entity by clicking the title
		 */
		public void onEntitySelected(@Nonnull EntityInfo entity);
	}

	/**
	 * Required presenter methods
	 */
	public interface Presenter {

		/**
		 * Change the filter for entities
		 *
		 * @param selectedType
		 *            type filter of the search
		 */
		void onTypeFilterChanged(@Nonnull final EntityType selectedType);

		/**
		 * Callback when entity has been selected
		 */
		void onSuggestionSelected(@Nullable final EntityId entityId,
				@Nonnull final ImmutableSet<EntityType> visibleEntityTypes,
				@Nonnull final ImmutableSet<EntityId> preSelectedEntities);

		/**
		 * Callback when entity suggestion has been cleared
		 */
		void onNoSelection();
	}

	/**
	 * Updates the suggestions for selecting entities, starting again at the
	 * first page
	 *
	 * @param visible
	 *            whether to show the view
	 */
	void update(boolean visible);

}
