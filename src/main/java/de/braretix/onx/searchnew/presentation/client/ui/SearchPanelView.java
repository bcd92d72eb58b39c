/*
 * Contract for a panel with one search input slot and one search filter slot; each slot can be set
 * or read as a container, and the filter slot can be hidden.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

public interface SearchPanelView extends IsWidget {

	void setSearchInput(@Nonnull final IsWidget searchInput);
	
	void setSearchFilter(@Nonnull final IsWidget searchFilter);
	
	@Nonnull
	HasWidgets.ForIsWidget getSearchInput();
	
	@Nonnull
	HasWidgets.ForIsWidget getSearchFilter();
	
	void showSearchFilter(final boolean show);
}
