/*
 * The search result page, which acts as both view and presenter. The constructor builds a small
 * header holding a back link, a headline switcher, a search input and filter tabs, and places a
 * result widget in the body. Later calls to setSearchParameters push new parameters to all four
 * parts. The filter tabs presenter is created once and shared with every result widget the page
 * creates.
 */
package de.braretix.onx.searchnew.presentation.client;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterTabsPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeaderView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchHeadlineView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultPageView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchResultPage extends JustPageExpanded implements SearchResultPageView, SearchResultPageView.Presenter
{

  private final ClientFactory _clientFactory;
  /**
   * Replaced when the search context changes, otherwise reused; always the widget currently set as
   * page content.
   */
  private SearchResultWidget _searchresultWidget = null;
  private final SearchHeadlineView.Presenter _searchHeadlinePresenter;
  private final SearchFilterTabsPresenter _searchFilterPresenter;
  private final SearchInputView.Presenter _searchInputPresenter;
  private final SearchHeaderView _searchHeaderView;

  public SearchResultPage(final SearchParameters searchParams, final ClientFactory clientFactory, final String entryToken)
  {
    addStyleName("search-result-page");
    _clientFactory = clientFactory;

    // The entry token becomes the header's back link. The cast requires the view created by the
    // search factory to be a SearchHeaderView; otherwise the constructor throws
    // ClassCastException.
    _searchHeaderView = (SearchHeaderView) new SmallHeaderViewPresenter(clientFactory, clientFactory.searchFactory().createSearchHeaderView(entryToken)).getView();
    _searchHeadlinePresenter = createMyContentSwitcher(_searchHeaderView, searchParams);
    _searchInputPresenter = createSearchInputField(_searchHeaderView, searchParams);
    // The filter tabs must exist before the result widget is created, because the widget receives
    // this presenter.
    _searchFilterPresenter = createFilterTabs(_searchHeaderView, searchParams);
    setHeader(_searchHeaderView);

    _searchresultWidget = _clientFactory.searchFactory().createSearchResultWidget(searchParams, _searchFilterPresenter, null);
    setContent(_searchresultWidget);
  }

  @Nonnull
  private SearchHeadlineView.Presenter createMyContentSwitcher(final SmallHeaderView header, final SearchParameters searchParams)
  {
    final SearchHeadlineView.Presenter searchHeadlinePresenter = _clientFactory.searchFactory().createSearchHeadlinePresenter();
    // The headline view is placed as the header's breadcrumb icon, and it shows the initial
    // parameters straight away.
    header.addBreadcrumbIcon(searchHeadlinePresenter.getView());
    searchHeadlinePresenter.update(searchParams);
    return searchHeadlinePresenter;
  }

  @Nonnull
  private SearchInputView.Presenter createSearchInputField(final SearchHeaderView header, final SearchParameters searchParams)
  {
    // The menu for saving search filters is offered only to logged-in users, judged once when the
    // page is built.
    final boolean showSaveSearchFilterMenu = _clientFactory.getLoginInfo().isLoggedIn();
    final de.braretix.onx.searchnew.presentation.client.ui.SearchInputView.Presenter searchInputPresenter = _clientFactory.searchFactory().createSearchInputPresenter(showSaveSearchFilterMenu, "search_page");
    searchInputPresenter.update(searchParams);
    header.getSearchInputWidget().add(searchInputPresenter.getView());
    return searchInputPresenter;
  }

  @Nonnull
  private SearchFilterTabsPresenter createFilterTabs(final SearchHeaderView header, final SearchParameters searchParams)
  {
    final SearchFilterTabsPresenter searchFilterPresenter = new SearchFilterTabsPresenter(_clientFactory, searchParams);
    // The tabs attach themselves to the header's filter slot instead of being added by the header.
    searchFilterPresenter.addToParent(header.getSearchFilterWidget());
    return searchFilterPresenter;
  }

  @Override
  public void setSearchParameters(final SearchParameters searchParameters)
  {
    //Do not create a new resultWidget if contextId is same
    if (!searchParameters.hasSameContextIdAs(_searchresultWidget.getSearchParameters()))
    {
      _searchresultWidget = _clientFactory.searchFactory().createSearchResultWidget(searchParameters, _searchFilterPresenter, null);
    }
    else
    {
      _searchresultWidget.setSearchParameters(searchParameters);
    }
    // Content is set in both branches, so a newly created widget replaces the old one. The header
    // parts are updated afterwards with the same parameters, keeping them in step with the
    // results.
    setContent(_searchresultWidget);
    _searchHeadlinePresenter.update(searchParameters);
    _searchInputPresenter.update(searchParameters);
    _searchFilterPresenter.onSearchParametersChanged(searchParameters);
  }

  @Override
  public void setBackLinkToken(final String token)
  {
    // Passed straight to the header, which SearchHandler updates on every history change.
    _searchHeaderView.setBackLinkToken(token);
  }

  @Override
  public SearchResultPageView getView()
  {
    // The page is its own view, so SearchHandler gets the widget to display from this.
    return this;
  }

}
