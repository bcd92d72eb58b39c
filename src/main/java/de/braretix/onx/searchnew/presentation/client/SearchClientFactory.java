/*
 * Defines the single access point that search client code uses to get its views, presenters,
 * remote service proxies, localized text and history tokens, so callers depend on this contract
 * rather than on concrete widget classes. Most methods are synchronous factories or accessors
 * marked @Nonnull. The provider list and the ordered filter types come back through an
 * AsyncCallback because they are fetched from the server. Search parameters flow in through
 * createSearchResultWidget, newSearchHistoryItem and historyTokenFor. The only mutable shared
 * state exposed is the force-new-search flag, reached through getAndSetForceNewSearch.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.user.client.ui.tabs.TabbedView;
import de.braretix.onx.searchnew.presentation.client.ui.MultipleSelectionFilterView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchBadgeOverlayView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterCallback;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterListView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleAnchorView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleDropdownTabView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeaderView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeadlineView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchPanelView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultBadgeView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultHeaderView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultPageView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.presentation.client.ui.SingleSelectionFilterView;
import de.braretix.onx.searchnew.presentation.shared.CommonSearchRemoteServiceAsync;
import de.braretix.onx.searchnew.presentation.shared.SearchControllerAsync;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchClientFactory {

  /**
   * T is the value type of the filter options, and the returned view is bound to the presenter
   * passed in.
   */
  @Nonnull
  <T> SingleSelectionFilterView<T> getSingleSelectionFilterView(SingleSelectionFilterView.Presenter<T> presenter);

  @Nonnull
  <T> MultipleSelectionFilterView<T> getMultipleSelectionSubFilterView(MultipleSelectionFilterView.Presenter<T> presenter);

  @Nonnull
  SearchControllerAsync controller();

  @Nonnull
  CommonSearchRemoteServiceAsync commonSearchService();

  /**
   * The result arrives through the callback, not a return value, and failures go to onFailure of
   * that same callback. The implementation serves the list from a cache after the first successful
   * load, so the callback may run before this method returns.
   */
  void getAvailableSearchProvider(AsyncCallback<ImmutableList<SearchProvider>> callbackWithProviders);

  /**
   * The implementation builds the constants once per provider id and returns that same object on
   * later calls with that id.
   */
  @Nonnull
  SearchProviderConstants getProviderMessages(SearchProviderId id);

  @Nonnull
  SearchConstants getSearchConstants();

  @Nonnull
  SearchHeadlineView createSearchHeadlineView();

  @Nonnull
  SearchHeadlineView.Presenter createSearchHeadlinePresenter();

  /**
   * additionalOverlayStyleName may be null; withContextSwitch and the style name are handed to the
   * badge view as given.
   */
  @Nonnull
  SearchResultBadgeView getSearchResultBadgeView(SearchResultBadgeView.Presenter presenter, boolean withContextSwitch,
      @Nullable String additionalOverlayStyleName);

  @Nonnull
  SearchResultHeaderView createSearchResultHeaderView(SearchResultHeaderView.Presenter presenter, boolean showParentColumn,
      boolean hasContextSwitch);

  @Nonnull
  TabbedView getSearchFilterTabsView(TabbedView.Presenter presenter, SearchFilterToggleView.Presenter searchFilterToggle);

  @Nonnull
  SearchFilterListView getSubfilterListView(SearchFilterListView.Presenter presenter);

  @Nonnull
  SearchConfigurationProvider searchConfigurationProvider();

  /**
   * Records the search as a browser history entry, using the same token format that
   * historyTokenFor returns.
   */
  void newSearchHistoryItem(SearchParameters searchParams);

  @Nonnull
  SearchInputView createSearchInputView(SearchInputView.Presenter searchInputPresenter, String trackingContext);

  @Nonnull
  SearchInputView.Presenter createSearchInputPresenter(boolean editable, String trackingContext);

  @Nonnull
  SearchHeaderView createSearchHeaderView(String entryToken);

  @Nonnull
  SearchPanelView createSearchPanelView();

  @Nonnull
  SearchBadgeOverlayView createSearchBadgeOverlayView(@Nullable String additionalStyleName);

  @Nonnull
  SearchResultWidget createSearchResultWidget(SearchParameters searchParameters, @Nullable SearchFilterCallback callback,
      @Nullable String additionalOverlayStyleName);

  @Nonnull
  SearchFilterToggleAnchorView createSearchFilterToggleAnchorView();

  @Nonnull
  SearchFilterToggleDropdownTabView createSearchFilterToggleDropdownTabView();

  /**
   * Stores the new value and returns the previous one in one step. With the flag true,
   * getAndSetForceNewSearch(false) returns true and leaves the flag false, so a caller can read
   * and clear a pending request at once.
   */
  boolean getAndSetForceNewSearch(boolean newForceNewSearch);

  @Nonnull
  String historyTokenFor(SearchParameters searchParams);

  @Nonnull
  SearchResultPageView.Presenter createSearchResultPagePresenter();

  @Nonnull
  SearchResultPageView.Presenter createOldSearchResultPagePresenter(SearchParameters searchParameters, String token);

  @Nonnull
  SearchResultPageView.Presenter createSearchFilterEditPagePresenter();

  /**
   * The order of the filter types is carried by the set's iteration order, which ImmutableSet
   * keeps, so callers should not copy it into an unordered set.
   */
  void getOrderedSearchFilterTypes(AsyncCallback<ImmutableSet<FilterType>> filterTypeCallback);
}
