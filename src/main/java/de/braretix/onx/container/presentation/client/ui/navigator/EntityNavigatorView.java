package de.braretix.onx.container.presentation.client.ui.navigator;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * view that displays a EntityNavigator
 */
@ParametersAreNonnullByDefault
public interface EntityNavigatorView extends IsWidget {
	
	/**
	 * presenter for the navigator view
	 */
	@ParametersAreNonnullByDefault
	public interface Presenter extends SearchParameters.SearchParametersChangedListener {
		
		/**
		 * @return the navigator view
		 */
		@Nonnull
		EntityNavigatorView getView();
		
	}

	/**
	 * updates the widget from the search parameters
	 * 
	 * @param searchParameters
	 */
	void onSearchParametersChanged(SearchParameters searchParameters);
	
	/**
	 * expands or collapses the search filter tabs
	 * 
	 * @param isOpen
	 */
	void showSearchFilter(boolean isOpen);
	
}
