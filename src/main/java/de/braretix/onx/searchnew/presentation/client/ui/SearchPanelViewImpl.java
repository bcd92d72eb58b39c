/*
 * Implements the two-slot search panel with SimplePanels bound from a UiBinder template. Each slot
 * holds one widget, and setting a slot replaces whatever it held before.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

public class SearchPanelViewImpl extends Composite implements SearchPanelView {

	@UiTemplate("templates/SearchPanelView.ui.xml")
	interface SearchPanelViewUIBinder extends UiBinder<HTMLPanel, SearchPanelViewImpl> {}
	
	private static final SearchPanelViewUIBinder UI_BINDER = GWT.create(SearchPanelViewUIBinder.class);
	
	@UiField
	SimplePanel _searchInput;
	
	@UiField
	SimplePanel _searchFilter;
	
	public SearchPanelViewImpl() {
		
		initWidget(UI_BINDER.createAndBindUi(this));
	}

	@Override
	public void setSearchInput(final IsWidget searchInput) {

		_searchInput.setWidget(searchInput);
	}

	@Override
	public void setSearchFilter(final IsWidget searchFilter) {
		
		_searchFilter.setWidget(searchFilter);
	}

	@Override
	public HasWidgets.ForIsWidget getSearchInput() {
		return _searchInput;
	}

	@Override
	public HasWidgets.ForIsWidget getSearchFilter() {
		return _searchFilter;
	}

	@Override
	public void showSearchFilter(final boolean show) {

		_searchFilter.setVisible(show);
	}
}
