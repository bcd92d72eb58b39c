package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Admin section of the entity information view: administrators, co-administrators and inherited
 * co-administrators.
 */
public interface EntityInformationAdminData {

	@ParametersAreNonnullByDefault
	public interface Presenter {

		/** @return a widget that presents a list of administrators */
		@Nonnull
		public AdminPersonTeasersView getAdminView();

		/** @return a widget that presents a list of co-administrators */
		@Nonnull
		public AdminPersonTeasersView getCoAdminView();

		/** @return a widget that presents a list of inherited co-administrators */
		@Nonnull
		public AdminPersonTeasersView getInheritedCoAdminView();

		/** Loads the administrators and co-administrators */
		public void update();

		/**
		 * Lets the presenter show or hide the admin row, for example when it has no entries.
		 */
		public void handleVisibilityOfAdminRow(HasVisibility adminRow);

		/**
		 * Same as the admin row, for the co-administrator row.
		 */
		public void handleVisibilityOfCoAdminRow(HasVisibility coAdminRow);

		/**
		 * Same as the admin row, for the inherited co-administrator row.
		 */
		public void handleVisibilityOfInheritedCoAdminRow(HasVisibility inheritedCoAdminRow);
	}

	/** View showing a list of persons that are (co-)administrators. */
	@ParametersAreNonnullByDefault
	public interface AdminPersonTeasersView extends IsWidget {
	}
}
