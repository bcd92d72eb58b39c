/*
 * Implements the search client factory on top of the application-wide ClientFactory, which it
 * passes to most of the views and presenters it builds. It owns one RPC proxy for the search
 * controller, which is created and pointed at its endpoint in the constructor. The provider list
 * and the ordered filter types are both fetched through that proxy. Three pieces of state last for
 * the life of the instance: a lazily filled per-provider message cache, the provider list cached
 * after its first successful load, and an atomic force-new-search flag. Every view factory method
 * here builds a new object on each call.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.i18n.dynamic.client.AbstractDynamicI18n;
import de.braretix.gwt.user.client.ui.tabs.TabbedView;
import de.braretix.gwt.user.client.ui.tabs.TabbedViewImpl;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.search.presentation.client.ui.ReactSearchFilterEditPageWidget;
import de.braretix.onx.search.presentation.client.ui.SearchResultPageWidget;
import de.braretix.onx.searchnew.presentation.client.ui.MultipleSelectionFilterView;
import de.braretix.onx.searchnew.presentation.client.ui.MultipleSelectionFilterViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchBadgeOverlayView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchBadgeOverlayViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterCallback;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterListView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterListViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleAnchorView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleDropdownTabView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeaderView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeaderViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeadlinePresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeadlineView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeadlineWidget;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchPanelView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchPanelViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultBadgeView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultBadgeViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultHeaderView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultHeaderViewImpl;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultPageView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.presentation.client.ui.SingleSelectionFilterView;
import de.braretix.onx.searchnew.presentation.client.ui.SingleSelectionFilterViewImpl;
import de.braretix.onx.searchnew.presentation.shared.CommonSearchRemoteServiceAsync;
import de.braretix.onx.searchnew.presentation.shared.SearchController;
import de.braretix.onx.searchnew.presentation.shared.SearchControllerAsync;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

@SuppressWarnings("checkstyle:redundantmodifier")
public class SearchClientFactoryImpl implements SearchClientFactory {

  /**
   * Async RPC proxy used for every controller call made by this factory, and returned unchanged by
   * controller().
   */
  private final SearchControllerAsync _controller;
  /**
   * Holds dynamic message objects keyed by provider id. getProviderMessages fills it on first
   * request and nothing clears it, so each id gets one object for the factory's lifetime.
   */
  private final Map<SearchProviderId, SearchProviderConstants> _providerMessagesMap = Maps.newHashMap();
  private final ClientFactory _clientFactory;
  /**
   * Starts false, and only getAndSetForceNewSearch reads or changes it.
   */
  private final AtomicBoolean _forceNewSearch = new AtomicBoolean(false);

  /**
   * Null until the first successful provider request. A failure leaves it null, so the next call
   * asks the server again.
   */
  private ImmutableList<SearchProvider> _searchProviderList;

  /**
   * @param clientFac the clientFactory
   */
  public SearchClientFactoryImpl(@Nonnull final ClientFactory clientFac) {
    _clientFactory = clientFac;
    // GWT.create on the synchronous service interface yields the matching async proxy. Its
    // endpoint is set on the next line, and because this happens in the constructor, it is set
    // before any method can use the proxy.
    _controller = GWT.create(SearchController.class);
    UrlUtil.setRemoteServiceUrl(_controller, "/searchController");
  }

  @Override
  public SearchControllerAsync controller() {
    return _controller;
  }

  @Override
  public CommonSearchRemoteServiceAsync commonSearchService() {
    return CommonSearchMediator.getInstance();
  }

  @Override
  public void getAvailableSearchProvider(final AsyncCallback<ImmutableList<SearchProvider>> callbackWithProviders) {
    // A cached list is delivered synchronously, so callers must handle the callback running either
    // before or after this method returns.
    if (_searchProviderList != null) {
      callbackWithProviders.onSuccess(_searchProviderList);
      return;
    }
    // The cache is filled only when a response arrives. Calls made while a request is still
    // pending each send their own request, and whichever response arrives last is the one left in
    // the field.
    _controller.getAvailableSearchProvider(new ErrorHandlingAsyncCallback<ImmutableList<SearchProvider>>() {
      @Override
      public void handleSuccess(final ImmutableList<SearchProvider> result) {
        _searchProviderList = result;
        callbackWithProviders.onSuccess(_searchProviderList);
      }

      @Override
      public void handleFailure(final Throwable cause) {
        callbackWithProviders.onFailure(cause);
      }
    });
  }

  @Override
  public SearchProviderConstants getProviderMessages(final SearchProviderId providerId) {
    // Looks up first and generates only on a miss: for a provider id seen before, the stored
    // object is returned without another GWT.create.
    SearchProviderConstants constants = _providerMessagesMap.get(providerId);
    if (constants == null) {
      constants = generateProviderMessages(providerId);
      if (constants == null) {
        // Refuses to store or return null, so every map entry and every return value of this
        // method is non-null.
        throw new NullPointerException("SearchProviderConstants must not be null");
      } else {
        _providerMessagesMap.put(providerId, constants);
      }
    }
    return constants;
  }

  @Nonnull
  private SearchProviderConstants generateProviderMessages(@Nonnull final SearchProviderId providerId) {
    // Each provider gets its own generated instance, whose key prefix is set to the provider's id
    // string. The cast throws ClassCastException if the generated class is not an
    // AbstractDynamicI18n.
    final SearchProviderConstants dynamicMessages = GWT.create(SearchProviderConstants.class);
    ((AbstractDynamicI18n) dynamicMessages).setKeyPrefix(providerId.getId());
    return dynamicMessages;
  }

  @Override
  public SearchConstants getSearchConstants() {
    return I18nMediator.SEARCH;
  }

  @Override
  public <T> SingleSelectionFilterView<T> getSingleSelectionFilterView(final SingleSelectionFilterView.Presenter<T> presenter) {
    return new SingleSelectionFilterViewImpl<T>(presenter);
  }

  @Override
  public <T> MultipleSelectionFilterView<T> getMultipleSelectionSubFilterView(
      final MultipleSelectionFilterView.Presenter<T> presenter) {
    // Unlike the single-selection view, this one also receives the common client factory taken
    // from the shared ClientFactory.
    return new MultipleSelectionFilterViewImpl<T>(presenter, _clientFactory.commonClientFactory());
  }

  @Override
  public SearchHeadlineView createSearchHeadlineView() {
    return new SearchHeadlineWidget();
  }

  @Override
  public SearchHeadlineView.Presenter createSearchHeadlinePresenter() {
    // The presenter receives this search factory itself rather than the application ClientFactory.
    return new SearchHeadlinePresenter(this);
  }

  @Override
  public SearchResultBadgeView getSearchResultBadgeView(final SearchResultBadgeView.Presenter presenter,
      final boolean withContextSwitch, final String additionalOverlayStyleName) {
    return new SearchResultBadgeViewImpl(_clientFactory, presenter, withContextSwitch, additionalOverlayStyleName);
  }

  @Override
  public SearchResultHeaderView createSearchResultHeaderView(final SearchResultHeaderView.Presenter presenter,
      final boolean showParentColumn, final boolean hasContextSwitch) {
    return new SearchResultHeaderViewImpl(presenter, showParentColumn, hasContextSwitch);
  }

  @Override
  public TabbedView getSearchFilterTabsView(final TabbedView.Presenter presenter,
      final SearchFilterToggleView.Presenter searchFilterToggle) {
    // Builds the filter tab strip with two fixed constructor arguments, the number 5 and the style
    // name search-filter-tabs, plus the tab presenter and the toggle presenter.
    return new TabbedViewImpl(5, "search-filter-tabs", presenter, searchFilterToggle);
  }

  @Override
  public SearchFilterListView getSubfilterListView(final SearchFilterListView.Presenter presenter) {
    return new SearchFilterListViewImpl(presenter);
  }

  @Override
  public SearchConfigurationProvider searchConfigurationProvider() {
    return ClientSearchConfigurationProvider.INSTANCE;
  }

  @Override
  public void newSearchHistoryItem(final SearchParameters searchParameters) {
    // GWT History.newItem pushes the token as a new history entry and fires a history change
    // event. The token comes from the same SearchHandler.tokenFor that historyTokenFor uses, so
    // both produce matching tokens.
    History.newItem(SearchHandler.tokenFor(searchParameters));
  }

  @Override
  public SearchInputView createSearchInputView(final SearchInputView.Presenter searchInputPresenter,
      final String trackingContext) {
    return new SearchInputViewImpl(_clientFactory, searchInputPresenter, trackingContext);
  }

  @Override
  public SearchInputView.Presenter createSearchInputPresenter(final boolean editable, final String trackingContext) {
    return new SearchInputPresenter(_clientFactory, editable, trackingContext);
  }

  @Override
  public SearchHeaderView createSearchHeaderView(final String additionalHeadlineStyle) {
    // The interface's single string parameter is passed unchanged to the header view's
    // constructor.
    return new SearchHeaderViewImpl(additionalHeadlineStyle);
  }

  @Override
  public SearchPanelView createSearchPanelView() {
    return new SearchPanelViewImpl();
  }

  @Override
  public SearchBadgeOverlayView createSearchBadgeOverlayView(final String additionalStyleName) {
    return new SearchBadgeOverlayViewImpl(additionalStyleName);
  }

  @Override
  public SearchResultWidget createSearchResultWidget(final SearchParameters searchParameters,
      final SearchFilterCallback callback, final String additionalOverlayStyleName) {
    // The fourth constructor argument is always null here; the other values are passed through
    // unchanged.
    return new SearchResultWidget(_clientFactory, searchParameters, callback, null, additionalOverlayStyleName);
  }

  @Override
  public SearchFilterToggleAnchorView createSearchFilterToggleAnchorView() {
    return new SearchFilterToggleAnchorView();
  }

  @Override
  public SearchFilterToggleDropdownTabView createSearchFilterToggleDropdownTabView() {
    return new SearchFilterToggleDropdownTabView();
  }

  @Override
  public boolean getAndSetForceNewSearch(final boolean newForceNewSearch) {
    // AtomicBoolean.getAndSet returns the old value and stores the new one together. On a fresh
    // factory, getAndSetForceNewSearch(true) returns false, and a following
    // getAndSetForceNewSearch(false) returns true and resets the flag.
    return _forceNewSearch.getAndSet(newForceNewSearch);
  }

  @Override
  public String historyTokenFor(final SearchParameters searchParams) {
    // Computes the token without touching browser history, unlike newSearchHistoryItem.
    return SearchHandler.tokenFor(searchParams);
  }

  @Override
  public SearchResultPageView.Presenter createSearchResultPagePresenter() {
    // Result page presenters come from three classes: this widget, the parameter-driven
    // SearchResultPage in createOldSearchResultPagePresenter, and the filter edit page widget. All
    // three are returned as the same presenter type.
    return new SearchResultPageWidget(_clientFactory);
  }

  @Override
  public SearchResultPageView.Presenter createOldSearchResultPagePresenter(final SearchParameters searchParameters,
      final String token) {
    return new SearchResultPage(searchParameters, _clientFactory, token);
  }

  @Override
  public SearchResultPageView.Presenter createSearchFilterEditPagePresenter() {
    return new ReactSearchFilterEditPageWidget();
  }

  @Override
  public void getOrderedSearchFilterTypes(final AsyncCallback<ImmutableSet<FilterType>> filterTypeCallback) {
    // Passes the caller's callback straight to the RPC proxy, with no caching and no wrapping,
    // unlike getAvailableSearchProvider.
    _controller.getOrderedSearchFilterTypes(filterTypeCallback);
  }
}
