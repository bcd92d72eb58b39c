/*
 * Full search results page, with a React header at the top and a search result widget as its
 * content, built through the client factory. Incoming search parameters either replace the result
 * widget, when there is none yet or the search context changed, or are handed to the existing
 * widget. Back link tokens are not held here but published as an event.
 */
package de.braretix.onx.search.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.searchnew.presentation.client.SearchBacklinkTokenUpdateEvent;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultPageView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchResultPageWidget extends JustPageExpanded implements SearchResultPageView, SearchResultPageView.Presenter {

    private final ClientFactory _clientFactory;

    private final IsWidget _headerWidget;

    private SearchResultWidget _searchResultWidget;

    public SearchResultPageWidget(
        final ClientFactory clientFactory) {

        addStyleName("search-app-page");

        _clientFactory = clientFactory;

        _headerWidget = new ReactSearchPageHeaderWidget();
        setHeader(_headerWidget.asWidget());
    }

    @Override
    public void setSearchParameters(final SearchParameters searchParameters) {
        // Example: parameters with the same context id as the shown ones update the existing
        // widget in place; a different context id discards it and builds a new one, which then
        // replaces the page content.
        if (_searchResultWidget == null || !searchParameters.hasSameContextIdAs(_searchResultWidget.getSearchParameters())) {
            _searchResultWidget = _clientFactory.searchFactory().createSearchResultWidget(searchParameters, null, "search-app-page-overlay");
            setContent(_searchResultWidget);
        } else {
            _searchResultWidget.setSearchParameters(searchParameters);
        }
    }

    @Override
    public void setBackLinkToken(final String entryToken) {
        // The token is only forwarded through the event manager; this widget keeps no copy of it.
        _clientFactory.eventManager().handleEvent(new SearchBacklinkTokenUpdateEvent(entryToken));
    }

    @Override
    public SearchResultPageView getView() {
        return this;
    }
}
