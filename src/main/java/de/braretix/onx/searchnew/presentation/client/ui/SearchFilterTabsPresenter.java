/*
 * Builds a row of search filter tabs, one per available filter type, and keeps each tab's
 * visibility and item count in step with the search parameters and results. A parameter change
 * either rebuilds all TabData or just forwards the new parameters to the list presenter of the
 * selected tab; isRedrawRequired decides which. Selecting a tab creates a fresh
 * SearchFilterListPresenter inside that pane and carries over the previous list's expansion state.
 * Search results refresh each tab's count and then trigger a resize. The toggle presenter is
 * handed to every list, and its clicks expand or collapse the current list.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.TabPane;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.user.client.ui.tabs.TabData;
import de.braretix.gwt.user.client.ui.tabs.TabbedView;
import de.braretix.gwt.user.client.ui.tabs.TabbedViewResizePresenter;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.ClientFilterTypes;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchFilterTabsPresenter extends TabbedViewResizePresenter implements SearchFilterPresenter {

  private final ClientFactory _clientFactory;

  private final TabbedView _view;

  private final SearchFilterTogglePresenter _searchFilterToggle;

  /**
   * Ordered filter types that tabs are built from. It is empty until the short constructor's
   * asynchronous load succeeds and updateFilterTypes replaces it.
   */
  private ImmutableSet<FilterType> _filterTypes = ImmutableSet.of();

  private final boolean _searchContextSupported;

  /**
   * Last applied searchable parameters. It is null before the first searchable call, which makes
   * isRedrawRequired return true that first time.
   */
  private SearchParameters _searchParameters = null;

  /**
   * List presenter of the most recently selected tab. While it is null, parameter changes, results
   * and show/hide requests are not forwarded to any list.
   */
  private SearchFilterListPresenter _currentTab = null;

  /**
   * Tabs from the last redraw, keyed by filter type. A rebuild reads their item counts, so a
   * rebuilt tab keeps its last known count and visibility until new results arrive.
   */
  private ImmutableMap<FilterType, TabData> _currentTabdata = null;

  public SearchFilterTabsPresenter(
      final ClientFactory clientFactory,
      final SearchParameters searchParameters,
      @Nullable final SearchFilterTogglePresenter searchFilterToggle,
      final ImmutableSet<FilterType> filterTypes,
      final boolean searchContextSupported)
  {
    super(clientFactory);
    _clientFactory = clientFactory;
    _filterTypes = filterTypes;
    // Without a supplied toggle, a dropdown-tab toggle is created whose click also expands or
    // collapses the current list.
    _searchFilterToggle = searchFilterToggle == null ? createSearchFilterToggle(clientFactory) : searchFilterToggle;
    _view = clientFactory.searchFactory().getSearchFilterTabsView(this, _searchFilterToggle);
    _searchContextSupported = searchContextSupported;
    // The initial parameters are applied at once; with an empty filter type set this shows an
    // empty tab row.
    onSearchParametersChanged(searchParameters);
  }

  public SearchFilterTabsPresenter(final ClientFactory clientFactory, final SearchParameters searchParameters) {
    this(clientFactory, searchParameters, null, ImmutableSet.<FilterType>of(), true);
    // Once the ordered types arrive, the tabs are rebuilt with forceRedraw, because the parameters
    // are unchanged and isRedrawRequired alone would return false.
    clientFactory.searchFactory().getOrderedSearchFilterTypes(new ErrorHandlingAsyncCallback<ImmutableSet<FilterType>>() {

      @Override
      public void handleSuccess(final ImmutableSet<FilterType> result) {
        updateFilterTypes(result);
        onSearchParametersChanged(searchParameters, true);
      }
    });
  }

  private void updateFilterTypes(final ImmutableSet<FilterType> filterTypes) {
    _filterTypes = filterTypes;
  }

  @Nonnull
  private SearchFilterTogglePresenter createSearchFilterToggle(final ClientFactory clientFactory) {

    return new SearchFilterTogglePresenter(
        clientFactory,
        clientFactory.searchFactory().createSearchFilterToggleDropdownTabView())
    {

      @Override
      public void toggleFilter() {
        super.toggleFilter();
        // super flips the state first, so showFilter() already returns the new value here.
        showFilterList(showFilter());
      }
    };
  }

  @Override
  public void addToParent(final HasWidgets.ForIsWidget parent) {
    parent.add(_view);
  }

  @Override
  public void onSearchParametersChanged(final SearchParameters searchParameters) {
    onSearchParametersChanged(searchParameters, false);
  }

  private void onSearchParametersChanged(final SearchParameters searchParameters, final boolean forceRedraw) {
    // Without a default search provider the whole tab view is hidden and nothing else changes, so
    // _searchParameters keeps the last searchable parameters.
    if (!searchParameters.hasDefaultSearchProvider()) {
      // => not searchable
      setFilterSupported(false);
      return;
    }
    setFilterSupported(true);
    // The comparison must run before _searchParameters is overwritten.
    final boolean redrawTabs = isRedrawRequired(_searchParameters, searchParameters);
    _searchParameters = searchParameters;
    if (!redrawTabs && !forceRedraw) {
      // just give the list a chance to update
      if (_currentTab != null) {
        _currentTab.onSearchParametersChanged(_searchParameters);
      }
    }
    else {
      final ImmutableMap.Builder<FilterType, TabData> filterTabBuilder = ImmutableMap.builder();
      final Iterable<FilterType> availableFilters = getAvailableFilterTypes();
      // If no filter is chosen, the first available type is used. For example, types [PROFILES, X]
      // in a my-content context filter down to [X], so X is chosen; if none are available, the
      // filter is set to null.
      if (_searchParameters.getFilterType() == null) {
        _searchParameters = _searchParameters.withFilter(Iterables.getFirst(availableFilters, null));
      }
      for (final FilterType filter : availableFilters) {
        // Each tab's token targets its own filter with the default search context and default sort
        // type and subfilter, not the current ones.
        final String token = getTokenForFilterType(filter, _searchParameters);
        final TabData data =
            new TabData(token, ClientFilterTypes.labelPlural(filter), ImmutableSet.<String> of(), new TabData.TabSelectHandler() {

              @Override
              public void handleTabSelection(final TabPane selectedTabPane) {
                selectedTabPane.clear();
                // _searchParameters is read when the tab is selected, so a tab picked later sees
                // the newest parameters. The expansion state comes from the previous list if one
                // exists, else SHOW_MORE when the toggle is visible, else INITIAL.
                _currentTab =
                    new SearchFilterListPresenter(
                        _searchParameters,
                        _clientFactory,
                        _currentTab != null ? _currentTab.getExpansionState() : _searchFilterToggle.isEnabled() ? ExpansionState.SHOW_MORE : ExpansionState.INITIAL,
                        _searchFilterToggle)
                    {
                      @Override
                      protected boolean isContextSupported() {
                        return _searchContextSupported;
                      }
                    };
                _currentTab.addToParent(selectedTabPane);
              }
            });
        data.setActive(_searchParameters.hasFilter(filter));
        final Long currentFilterTypeCount = getCurrentFilterTypeCount(filter);
        // A tab with no earlier count keeps TabData's default visibility, while an earlier count
        // of 0 hides it.
        if (currentFilterTypeCount != null) {
          data.setItemCount(currentFilterTypeCount);
          data.setVisible(currentFilterTypeCount > 0L);
        }
        filterTabBuilder.put(filter, data);
      }

      _currentTabdata = filterTabBuilder.build();
      _view.setTabs(_currentTabdata.values(), ImmutableSet.of());
    }
  }

  @Nonnull
  protected String getTokenForFilterType(final FilterType filterType, final SearchParameters searchParameters) {
    return SearchHandler.tokenFor(searchParameters.withFilter(filterType).withDefaultSearchContext().withDefaultSortTypeAndSubfilter(ClientSearchConfigurationProvider.INSTANCE));
  }

  @CheckForNull
  private Long getCurrentFilterTypeCount(final FilterType filterType) {
    // Returns null before any tabs are built or for a filter type that had no tab in the last
    // redraw.
    final TabData current = _currentTabdata != null ? _currentTabdata.get(filterType) : null;
    return current != null ? current.getItemCount() : null;
  }

  @Nonnull
  private Iterable<FilterType> getAvailableFilterTypes() {
    // In a my-content context the PROFILES tab is left out. The returned iterable is a live
    // filtered view over _filterTypes.
    final SearchContext searchContext = _searchParameters.getSearchContextOrEntirePlatform();
    Predicate<? super FilterType> filterTypeAvailablePredicate;
    if (searchContext.isMyContentContext()) {
      filterTypeAvailablePredicate = Predicates.not(Predicates.<FilterType> equalTo(StaticFilterType.PROFILES));
    }
    else {
      filterTypeAvailablePredicate = Predicates.alwaysTrue();
    }
    return Iterables.filter(_filterTypes, filterTypeAvailablePredicate);
  }

  @VisibleForTesting
  protected static boolean isRedrawRequired(
      @Nullable final SearchParameters prevSearchParameters,
      final SearchParameters newSearchParameters)
  {
    // A redraw happens when there were no earlier parameters, the earlier ones had no filter, the
    // text or filter type changed, the context switched between my-content and other, or the
    // context id changed. Any other change only reaches the current list.
    if (prevSearchParameters == null) {
      return true;
    }
    final boolean searchContextCategoryChanged =
        (prevSearchParameters.getSearchContextOrEntirePlatform().isMyContentContext() != newSearchParameters.getSearchContextOrEntirePlatform().isMyContentContext());
    final boolean contextIdChanged = !Objects.equal(prevSearchParameters.getContextId(), newSearchParameters.getContextId());
    final FilterType previousFilterType = prevSearchParameters.getFilterType();
    final boolean redrawTabs =
        previousFilterType == null ||
            !Objects.equal(prevSearchParameters.getText(), newSearchParameters.getText()) ||
            !previousFilterType.equals(newSearchParameters.getFilterType()) ||
            searchContextCategoryChanged ||
            contextIdChanged;
    return redrawTabs;
  }

  @Override
  public void onSearchResult(final SearchResult<FederatedSearchResultEntry> result) {
    // The selected list gets the result first; after that, every tab's count is refreshed.
    if (_currentTab != null) {
      _currentTab.onSearchResult(result);
    }
    if (_currentTabdata != null) {
      long visibleItemCount;
      TabData tabData;
      ImmutableMultiset<FilterTypeCountType> counts;
      for (final Map.Entry<FilterType, TabData> entry : _currentTabdata.entrySet()) {
        final FilterType filterType = entry.getKey();
        tabData = entry.getValue();
        counts = result.getFilterCount().get(filterType);
        // With no count entry the tab shows 0 and keeps its visibility. Otherwise it is visible
        // when the multiset has any entry of any count type, so it can be visible while showing 0.
        if (counts != null) {
          visibleItemCount = getVisibleCount(filterType, counts);
          tabData.setVisible(!counts.isEmpty());
        }
        else {
          visibleItemCount = 0;
        }
        tabData.setItemCount(visibleItemCount);
        _view.setTabCount(tabData.getTabToken(), visibleItemCount);
      }
      // Changed counts can change tab widths, so the layout is recomputed.
      handleContentResize(0);
    }
  }

  /**
   * Entity filter types whose client entity config exists and whose duration time option is not
   * OFF count FUTURE entries; every other case counts STANDARD entries. For example, {STANDARD×5,
   * FUTURE×2} gives 2 with durations on and 5 otherwise.
   */
  private long getVisibleCount(final FilterType filterType, final ImmutableMultiset<FilterTypeCountType> counts) {
    long visibleItemCount;

    if (filterType instanceof EntityFilterType) {
      EntityType entityType = ((EntityFilterType) filterType).getType();
      ClientEntityConfig cec = _clientFactory.getHostPropertiesBean().getClientEntityConfig(entityType);
      if (cec != null && !EntityDurationTimeOption.OFF.equals(cec.getDurationTimeOption())) {
        visibleItemCount = counts.count(FilterTypeCountType.FUTURE);
      } else {
        visibleItemCount = counts.count(FilterTypeCountType.STANDARD);
      }
    } else {
      visibleItemCount = counts.count(FilterTypeCountType.STANDARD);
    }
    return visibleItemCount;
  }

  @Override
  public void setFilterSupported(final boolean supported) {
    _view.setVisible(supported);
  }

  @Override
  protected void resizeView() {
    _view.handleResize();
  }

  @Override
  public IsWidget getView() {
    return _view;
  }

  @Override
  public void showFilterList(final boolean showFilter) {
    if (_currentTab != null) {
      _currentTab.showFilterList(showFilter);
      // A resize follows because expanding or collapsing the list changes its height.
      resizeView();
    }
  }

}
