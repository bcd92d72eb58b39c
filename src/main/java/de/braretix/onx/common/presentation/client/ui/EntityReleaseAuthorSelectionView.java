/*
 * Contract shared by the author views: the presenter pushes an AuthorSelectionModel into a view
 * through setSelected, and views report user picks back through the presenter's setSelected or
 * resetToDefault.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public interface EntityReleaseAuthorSelectionView extends IsWidget {

	interface AuthorSelectionModel {

		@Nonnull
		PersonId getId();

		@Nonnull
		String getName();

		/**
		 * Names are mutable so a view can rename an entry it already holds, as the list box does
		 * for a known id.
		 */
		void setName(@Nonnull final String name);

	}

	interface EntityReleaseAuthorSelectionPresenter {

		void setSelected(@Nonnull AuthorSelectionModel selected);

		@Nonnull
		EntityReleaseAuthorSelectionView getView();

		@Nonnull
		PersonId getSelected();

		void resetToDefault();
	}

	void setSelected(@Nonnull AuthorSelectionModel selected);

}
