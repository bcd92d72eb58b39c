/*
 * Shows search results inside an entity tab and adds its own search panel, made of an input
 * presenter, a filter list and a filter toggle. The constructor wires these together and hands the
 * panel and filter to the base result widget. Later parameter changes go through
 * setSearchParameters, which keeps the input and the filter in step with the base widget.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.searchnew.presentation.client.ui.ExpansionState;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterListPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterTogglePresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchPanelView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntitySearchTabWidget extends SearchResultWidget {

    private final SearchInputView.Presenter _searchInput;

    private final SearchFilterListPresenter _searchFilter;

    public EntitySearchTabWidget(final ClientFactory clientFactory, final SearchParameters parameters, @Nullable final IsWidget customNoDataView) {
        // Hands the parameters and the optional no-data view to the base class and leaves its
        // other two arguments null.
        super(clientFactory, parameters, null, customNoDataView, null);

        final SearchPanelView searchPanelView = clientFactory.searchFactory().createSearchPanelView();
        this._searchInput = clientFactory.searchFactory().createSearchInputPresenter(false, "entity_search_tab");
        // The input starts out showing the same parameters the results were built from.
        this._searchInput.update(parameters);

        // After the base toggle logic runs, the panel shows or hides the filter according to
        // showFilter, so the panel always follows the toggle.
        final SearchFilterTogglePresenter searchFilterToggle = new SearchFilterTogglePresenter(clientFactory, clientFactory.searchFactory().createSearchFilterToggleAnchorView()) {
            @Override
            public void toggleFilter() {
                super.toggleFilter();
                searchPanelView.showSearchFilter(showFilter());
            }
        };
        // Must come before the filter list is built, since the list starts as SHOW_MORE when the
        // toggle reports enabled and INITIAL otherwise.
        searchFilterToggle.setEnabled(true);
        this._searchFilter = new SearchFilterListPresenter(parameters, _clientFactory, searchFilterToggle.isEnabled()
                ? ExpansionState.SHOW_MORE
                : ExpansionState.INITIAL, searchFilterToggle) {
            // Turns context support off for the filter list in this tab.
            @Override
            protected boolean isContextSupported() {
                return false;
            }
        };
        this._searchInput.setSearchFilterToggle(searchFilterToggle);

        searchPanelView.setSearchInput(_searchInput.getView());
        searchPanelView.setSearchFilter(_searchFilter.getView());
        searchPanelView.asWidget().setVisible(true);
        // Sets the initial filter visibility to the toggle's current state; later changes arrive
        // through toggleFilter.
        searchPanelView.showSearchFilter(searchFilterToggle.showFilter());

        // The filter list becomes the base widget's filter callback before the panel is handed
        // over.
        setSearchFilterCallback(_searchFilter);

        setSearchPanelView(searchPanelView);
    }

    @Override
    public void setSearchParameters(final SearchParameters parameters) {
        // The base class handles the new parameters first; then the input and the filter are
        // updated, so all three show the same search.
        super.setSearchParameters(parameters);
        this._searchInput.update(parameters);
        this._searchFilter.onSearchParametersChanged(parameters);
    }

    @Override
    protected boolean isDisplayEntityMemberInfo() {
        // Asks the base result widget to show entity member info for each result.
        return true;
    }
}
