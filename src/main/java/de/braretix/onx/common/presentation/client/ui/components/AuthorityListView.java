package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.PersonRoleListItem;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View that displays list of authorities (roles or groups)
 */
@ParametersAreNonnullByDefault
public interface AuthorityListView extends IsWidget {

	/**
	 * Adds a row for an authority to the list.
	 * 
	 * @param authority the {@link PersonRoleListItem} to display
	 * @param value if the authority is selected
	 */
	void addAuthority(PersonRoleListItem authority, boolean value);

	/**
	 * Presenter that controls the {@link AuthorityListView}.
	 */
	@ParametersAreNonnullByDefault
	interface AuthorityListViewPresenter {

		/**
		 * Called when user removes an authority.
		 * 
		 * @param authority authority selected as removed
		 */
		void authorityDeselected(PersonRoleListItem authority);

		/**
		 * Called when user selects an authority.
		 * 
		 * @param authority authority selected
		 */
		void authoritySelected(PersonRoleListItem authority);
	}

	/**
	 * Notified on selection changes.
	 */
	@ParametersAreNonnullByDefault
	interface SelectionChangedHandler {
		/**
		 * The set holds unique keys after the change; authority is the item that was just toggled.
		 */
		void onSelectionChanged(ImmutableSet<String> selectedAuthorities, final PersonRoleListItem authority);
	}

}
