/*
 * Drives the search input box. update stores the current SearchParameters and pushes their text,
 * context, filter type and subfilters into the view. A completed search, either triggered by the
 * view or by pressing Enter when no suggestion was picked, reads the typed text, builds a history
 * token from the stored parameters and pushes it through the HistoryManager, so the search itself
 * runs through navigation.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryManager;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.ParametersAreNonnullByDefault;

public class SearchInputPresenter implements SearchInputView.Presenter {
    private final SearchInputView _view;
    private final HistoryManager _historyManager;
    private final SearchClientFactory _clientFactory;
    /**
     * Null until update is first called, and doSearch dereferences it, so update must precede any
     * completed search.
     */
    private SearchParameters _searchParameters;

    @ParametersAreNonnullByDefault
    public SearchInputPresenter( final ClientFactory clientFactory, final boolean showSaveSearchFilterMenu,
            final String trackingContext ) {
        super();
        _clientFactory = clientFactory.searchFactory();
        _historyManager = clientFactory.historyManager();
        _view = _clientFactory.createSearchInputView( this, trackingContext );
        // The save-filter menu appears only when the caller asks for it and the user is logged in.
        _view.showSaveSearchFilterMenu(
                showSaveSearchFilterMenu && clientFactory.getLoginInfo().isLoggedIn() );
    }

    @Override
    public void onCompleteSearch() {
        // The new-search flag is set and pending suggestions cancelled before the token is pushed,
        // so the navigation is treated as a fresh search.
        _clientFactory.getAndSetForceNewSearch( true );
        _view.cancelSuggestionRequest();
        doSearch();
    }

    private void doSearch() {
        final String searchString = _view.getText();
        final SearchParameters newParameters = _searchParameters.withText( searchString );
        // When the parameters have a duration-time filter active, the sort type is dropped from
        // the token; otherwise the parameters go through unchanged.
        final String searchToken = _clientFactory.historyTokenFor(
                newParameters.hasDurationTimeActivatedFilter( _clientFactory.searchConfigurationProvider() )
                ? newParameters.withoutSortType() : newParameters );
        _historyManager.forceNewItem( searchToken );
    }

    @Override
    public void onKeyDown( final KeyDownEvent event ) {
        if( KeyCodes.KEY_ENTER == event.getNativeKeyCode() ) {
            // Any pending suggestion request is cancelled on every Enter, whether or not a
            // suggestion item was chosen.
            _view.cancelSuggestionRequest();

            // A true result means Enter chose a suggestion, and the search is not completed here.
            if( !_view.checkIfItemWasSelected() ) {
                // enter was pressed in text box => completed search
                onCompleteSearch();
            }
        }
    }

    @Override
    public void update( final SearchParameters searchParameters ) {
        _searchParameters = searchParameters;
        _view.setText( searchParameters.getText() );
        _view.setSearchContextModel( searchParameters.synthesizeContextModel() );
        _view.setFilterType( searchParameters.getFilterType() );
        _view.setAdditionalFilter( searchParameters.getSubfilter() );
    }

    @Override
    public SearchInputView getView() {
        return _view;
    }

    @Override
    public void setSearchFilterToggle( final SearchFilterTogglePresenter searchFilterToggle ) {
        _view.setSearchFilterToggle( searchFilterToggle );
    }

}
