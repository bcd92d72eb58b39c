/*
 * Drives a multi-select search filter: a header showing the current selections and a dropdown of
 * facet links that the user toggles, plus an optional search box for finding more options. Each
 * search result reaches onSearchResult, which asks the data provider for links, enables or
 * disables the filter and shows the selected links. User actions on the view come back through the
 * Presenter methods. These ask the provider for new SearchParameters and pass them on as a new
 * search history item instead of changing the links directly. Typing in the search box switches to
 * a type-ahead mode, which replaces the dropdown with remote results until the text is cleared.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.OrderedCallbackFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.presentation.shared.SearchControllerAsync;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultipleSelectionFilterPresenter<T>
        extends AbstractSearchSelectionFilterPresenter implements MultipleSelectionFilterView.Presenter<T> {

    /**
     * The per-filter plug-in. It turns a search result into links, maps toggles and clear-all to
     * new SearchParameters, names the header and may supply search-in-selections support.
     */
    @ParametersAreNonnullByDefault
    public interface MultiSelectionFilterLinkDataProvider<T> extends AbstractSearchSelectionFilterPresenter.FilterLinkDataProvider {

        @Nonnull
        ImmutableCollection<MultiSelectionFilterLink<T>> getFilterLinks(SearchParameters searchParameters,
                SearchResult<FederatedSearchResultEntry> result);

        /**
         * Return some non-null object if you want to display the selected filters in some specific order
         */
        @CheckForNull
        Ordering<? super MultiSelectionFilterLink<T>> getSelectedFilterOrdering(
                SearchResult<FederatedSearchResultEntry> result);

        @Nonnull
        SearchParameters onSelectionChanged(T option, boolean selected, SearchParameters searchParameters);

        @Nonnull
        SearchParameters onSelectionsCleared(SearchParameters searchParameters);

        /**
         * If the user is able to search among the given selections, an implementation of this interface must be
         * returned.
         */
        @CheckForNull
        SearchInSelectionsSupport<T> getSearchInSelectionSupport();

        @Nonnull
        String getFilterHeader();

    }

    /**
     * Defines how the user can query for more selections to be added.
     */
    @ParametersAreNonnullByDefault
    public interface SearchInSelectionsSupport<T> {

        /**
         * onSearchTextChanged passes an anonymous Visitor to accept; its two overloads send either
         * a search request or a person suggest request.
         */
        @ParametersAreNonnullByDefault
        public interface Visitor<T> {
            /**
             * Search for selections by just utilizing the suggest query.
             *
             * @param visitee
             */
            void visit(DefaultSearchInSelectionsSupport<T> visitee);

            /**
             * Search for selections by just utilizing the suggest query, PersonSuggestModels will be requested.
             *
             * @param visitee
             */
            void visit(PersonSuggestSearchInSelectionsSupport<T> visitee);
        }

        void accept(Visitor<T> visitor);
    }

    @ParametersAreNonnullByDefault
    public interface DefaultSearchInSelectionsSupport<T> extends SearchInSelectionsSupport<T> {

        /**
         * Search for selection candidates through the given search service.
         *
         * @param currentlySelected
         *            The currently selected facets, in case the queried selections are somehow relative to the current
         *            selection.
         * @param searchText
         *            The entered suggest query
         */
        @Nonnull
        SearchParameters getSearchInSelectionParameters(SearchParameters currentlySelected, String searchText);
    }

    @ParametersAreNonnullByDefault
    public interface PersonSuggestSearchInSelectionsSupport<T> extends SearchInSelectionsSupport<T> {

        /**
         * Creates the function that turns a suggested person into a filter link.
         *
         * @param currentlySelected
         *            The currently selected facets, in case the queried selections are somehow relative to the current
         *            selection.
         */
        @Nonnull
        Function<? super PersonSuggest, MultiSelectionFilterLink<T>> toFilterLinkFunction(
                SearchParameters currentlySelected);
    }

    /**
     * Number of results asked for by the person suggest request made while typing in the search
     * box.
     */
    private static final int DEFAULT_SEARCHED_SELECTIONS_LIMIT = 8;

    private final MultipleSelectionFilterView<T> _view;
    private final MultiSelectionFilterLinkDataProvider<T> _dataProvider;
    /**
     * Wraps every type-ahead callback, for both search and person suggest, so all requests from
     * the search box pass through this single factory.
     */
    private final OrderedCallbackFactory _typeAheadCallbackFactory;
    private final PopupHelper _popupHelper;
    private final ClientLogger _clientLogger;
    /**
     * Null when the provider offers no search-in-selections. In that case the search box is hidden
     * and onSearchTextChanged returns at once.
     */
    private final SearchInSelectionsSupport<T> _searchInSelectionSupport;
    private final SearchClientFactory _factory;
    private final SearchControllerAsync _searchController;

    private boolean _dropdownOpen = false;
    private boolean _enabled = true;
    /**
     * Links from the latest search result. It starts empty and is replaced as a whole on each
     * result, never edited in place.
     */
    private ImmutableCollection<MultiSelectionFilterLink<T>> _facetLinks = ImmutableList.of();
    /**
     * Whether the search box had text at the previous onSearchTextChanged; it is compared with the
     * new state to spot the moment the text is cleared.
     */
    private boolean _inTypeAheadMode;
    /**
     * Set by onClearFilterLinks so that the next search result redraws the dropdown with refreshed
     * links.
     */
    private boolean _rebuildFilterLinks;
    /**
     * True when no link of the latest result is selected; it starts true before any result
     * arrives.
     */
    private boolean _isSelectionEmpty = true;

    public MultipleSelectionFilterPresenter(final SearchClientFactory factory, final PopupHelper popupHelper, final ClientLogger clientLogger,
            MultiSelectionFilterLinkDataProvider<T> dataProvider, SearchParameters searchParameters) {

        super(dataProvider, searchParameters);

        _typeAheadCallbackFactory = new OrderedCallbackFactory();
        _factory = factory;
        _dataProvider = dataProvider;
        _popupHelper = popupHelper;
        _clientLogger = clientLogger;
        _searchController = factory.controller();
        _view = factory.getMultipleSelectionSubFilterView(this);
        _view.setFilterHeader(_dataProvider.getFilterHeader());
        _searchInSelectionSupport = _dataProvider.getSearchInSelectionSupport();
        _view.setSearchBoxVisible(_searchInSelectionSupport != null);
        _view.setClearSearchBoxVisible(false);

        // Runs last, after the view and the search support are assigned, so the inherited handling
        // of the first parameters finds them in place.
        onSearchParametersChanged(searchParameters);
    }

    @Override
    protected MultipleSelectionFilterView<T> getView() {
        return _view;
    }

    /**
     * All link state is refreshed in onSearchResult, so a change of parameters alone leaves the
     * view as it is.
     */
    @Override
    protected void onSearchParametersChanged() {
        // no need to react to anything
    }

    @Override
    public void onSearchResult(final SearchResult<FederatedSearchResultEntry> result) {
        // Replaces the cached links, then derives the selected subset and the empty flag that
        // showFilterLinks reads. When the provider returns no links, the filter is disabled, which
        // also closes an open dropdown.
        _facetLinks = _dataProvider.getFilterLinks(getSearchParameters(), result);
        final ImmutableList<MultiSelectionFilterLink<T>> currentlySelected = FluentIterable.from(_facetLinks)
                .filter(MultiSelectionFilterLink.IS_SELECTED)
                .toList();
        _isSelectionEmpty = currentlySelected.isEmpty();
        setEnabled(!_facetLinks.isEmpty());

        // The dropdown is rebuilt here only after a clear-all; otherwise it is rebuilt when it
        // opens or when the search text is cleared.
        if (_rebuildFilterLinks) {
            _rebuildFilterLinks = false;
            updateFilterLinks();
        }

        if (_isSelectionEmpty) {
            _view.setNoFilterSelected();
        }
        else {
            // Without an ordering from the provider, the selected links keep the order in which
            // the provider returned them.
            final Ordering<? super MultiSelectionFilterLink<T>> selectedFilterOrdering = _dataProvider.getSelectedFilterOrdering(result);
            if (selectedFilterOrdering != null) {
                _view.setSelectedFilter(selectedFilterOrdering.immutableSortedCopy(currentlySelected));
            }
            else {
                _view.setSelectedFilter(currentlySelected);
            }
        }
    }

    private void updateFilterLinks() {
        // Leaves the type-ahead hits on screen while the box has text; the regular list comes back
        // once the text is cleared.
        if (inTypeAheadMode()) {
            return;
        }

        // Groups the links by IS_SELECTED, and a key with no links gives an empty list. With A
        // selected and B, C unselected, A goes on top and B, C go below a separator. With nothing
        // selected, B and C move to the top and there is no separator.
        final ImmutableListMultimap<Boolean, MultiSelectionFilterLink<T>> lists = Multimaps
                .index(_facetLinks, Functions.forPredicate(MultiSelectionFilterLink.IS_SELECTED));

        if (lists.get(Boolean.TRUE).isEmpty()) {
            showFilterLinks(lists.get(Boolean.FALSE), ImmutableList.<MultiSelectionFilterLink<T>> of());
        }
        else {
            showFilterLinks(lists.get(Boolean.TRUE), lists.get(Boolean.FALSE));
        }
    }

    private void showFilterLinks(final ImmutableList<MultiSelectionFilterLink<T>> upperList,
            final ImmutableList<MultiSelectionFilterLink<T>> lowerList) {
        _view.clearDropdown();

        // upper part
        _view.dropdownAddFilterLinks(upperList, false);
        // The clear link is added even when the upper list is empty.
        _view.dropdownAddClearLink();

        // lower part
        _view.setClearFilterLinksVisible(!_isSelectionEmpty || !lowerList.isEmpty());
        if (!lowerList.isEmpty()) {
            _view.dropdownAddSeparator();
            _view.dropdownAddFilterLinks(lowerList, false);
        }
    }

    /**
     * Disabling also forces the dropdown shut, so a filter whose links disappeared cannot stay
     * open.
     */
    private void setEnabled(final boolean enabled) {
        _enabled = enabled;
        _view.setFilterEnabled(_enabled);
        if (!enabled) {
            setDropdownOpen(false);
        }
    }

    private void setDropdownOpen(final boolean dropdownOpen) {
        _dropdownOpen = dropdownOpen;
        // Emptying the search text first takes the presenter out of type-ahead mode. Otherwise
        // updateFilterLinks would return early and the dropdown would keep stale hits.
        if (dropdownOpen) {
            _view.setSearchText("");
            _view.setClearSearchBoxVisible(false);
            updateFilterLinks();
        }
        _view.setDropdownOpen(dropdownOpen);
        // Focus is set only after the view has opened the dropdown.
        if (dropdownOpen) {
            _view.setFocusOnSearchBox();
        }
    }

    @Override
    public void onSelected(final T selection) {
        // The selection is not applied here. The provider derives new parameters, and they are
        // passed on as a new search history item.
        final SearchParameters newSearchParameters = _dataProvider.onSelectionChanged(selection, true, getSearchParameters());
        // Shows the clear control at once, before any new result arrives; onDeselected leaves that
        // to the next result.
        _view.setClearFilterLinksVisible(true);
        _factory.newSearchHistoryItem(newSearchParameters);
    }

    @Override
    public void onDeselected(final T selection) {
        final SearchParameters newSearchParameters = _dataProvider.onSelectionChanged(selection, false, getSearchParameters());
        _factory.newSearchHistoryItem(newSearchParameters);
    }

    @Override
    public void onClearFilterLinks() {
        // Marks the dropdown for rebuilding when the result for the cleared parameters arrives.
        _rebuildFilterLinks = true;
        final SearchParameters newSearchParameters = _dataProvider.onSelectionsCleared(getSearchParameters());
        _factory.newSearchHistoryItem(newSearchParameters);
    }

    @Override
    public void onFilterHeaderClick() {
        // A disabled filter ignores header clicks, so its dropdown stays shut.
        if (!_enabled) {
            return;
        }
        setDropdownOpen(!_dropdownOpen);
    }

    @Override
    public void onDropdownCloseClick() {
        setDropdownOpen(false);
    }

    private boolean inTypeAheadMode() {
        // Derived from the live text of the view, not from the _inTypeAheadMode field.
        return ClientStringUtil.hasText(_view.getSearchText());
    }

    private void setSelectionSearchResult(final ImmutableCollection<MultiSelectionFilterLink<T>> filterLinks) {
        _view.clearDropdown();
        // An empty hit list shows a no-hits entry instead of an empty dropdown; hits are added
        // with the search-result flag set to true.
        if (filterLinks.isEmpty()) {
            _view.dropdownAddNoHits();
        }
        else {
            _view.dropdownAddFilterLinks(filterLinks, true);
        }
    }

    @Override
    public void onSearchTextChanged() {
        if (_searchInSelectionSupport == null) {
            return;
        }

        final boolean wasInTypeAheadMode = _inTypeAheadMode;
        _inTypeAheadMode = inTypeAheadMode();

        // The regular list is restored only on the change from text to no text; a box that was
        // already empty does nothing.
        if (!_inTypeAheadMode) {
            if (wasInTypeAheadMode) {
                // seems to be cleared
                _view.setClearSearchBoxVisible(false);
                updateFilterLinks();
            }
            return;
        }
        _view.setClearSearchBoxVisible(true);

        // Each text change in type-ahead mode sends one new request, and the kind of request
        // depends on the type of the support.
        _searchInSelectionSupport.accept(new SearchInSelectionsSupport.Visitor<T>() {

            @Override
            public void visit(final DefaultSearchInSelectionsSupport<T> support) {
                // The hits come back as a normal search result and go through the provider's
                // getFilterLinks with the presenter's current parameters, not the ones sent.
                final AsyncCallback<SearchResult<FederatedSearchResultEntry>> callback = _typeAheadCallbackFactory
                        .createCallback(new ErrorHandlingAsyncCallback<SearchResult<FederatedSearchResultEntry>>(_popupHelper, _clientLogger) {
                            @Override
                            public void handleSuccess(final SearchResult<FederatedSearchResultEntry> result) {
                                setSelectionSearchResult(_dataProvider.getFilterLinks(getSearchParameters(), result));
                            }
                        });
                // The support builds the query from the current parameters and the typed text.
                final SearchParameters params = support.getSearchInSelectionParameters(getSearchParameters(), _view.getSearchText());
                _searchController.search(params, 0, 0, null, callback);
            }

            @Override
            public void visit(final PersonSuggestSearchInSelectionsSupport<T> support) {
                final AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback = _typeAheadCallbackFactory
                        .createCallback(new ErrorHandlingAsyncCallback<SearchResult<SuggestModel<?, ?>>>(_popupHelper, _clientLogger) {
                            @Override
                            public void handleSuccess(final SearchResult<SuggestModel<?, ?>> result) {
                                // Keeps only results that convert to a person suggest and drops
                                // the nulls. Each remaining one becomes a filter link, and a set
                                // removes duplicates.
                                final ImmutableSet<MultiSelectionFilterLink<T>> searchResultLinks = FluentIterable.from(result.getResults())
                                        .transform(SuggestModel.PERSON_SUGGEST)
                                        .filter(Predicates.notNull())
                                        .transform(support.toFilterLinkFunction(getSearchParameters()))
                                        .toSet();
                                setSelectionSearchResult(searchResultLinks);
                            }
                        });
                // Limits suggestions to profiles sorted alphabetically, passing 0 and the limit of
                // 8 as the two numeric arguments.
                _factory.commonSearchService().suggest(_view.getSearchText(), null, null, ImmutableSet.of(StaticFilterType.PROFILES),
                        SortType.ALPHABETICAL, 0, DEFAULT_SEARCHED_SELECTIONS_LIMIT, callback);
            }
        });
    }

    @Override
    public void onClearSearchText() {
        // Empties the box and reruns the text handler. If the box had text, the handler sees the
        // exit from type-ahead mode and restores the regular list.
        _view.setSearchText("");
        onSearchTextChanged();
    }
}
