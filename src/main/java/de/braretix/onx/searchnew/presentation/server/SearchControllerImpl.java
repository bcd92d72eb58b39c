/*
 * Resolves the current user's authorization context, then passes searches to the dispatcher,
 * feedback tracking to the search service and filter ordering to the filter configuration. count
 * reuses search with a small first page and keeps only totals and the provider, so both paths
 * share the same dispatching and error conversion.
 */
package de.braretix.onx.searchnew.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.business.SearchDispatcherService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.presentation.shared.SearchController;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.InvalidSearchFieldException;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SortType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchControllerImpl implements SearchController {

  @Autowired
  private SessionAuthorizationContextProvider _sessionAuthorizationContextProvider;

  @Autowired
  private SearchDispatcherService _searchDispatcher;

  @Autowired
  private SearchService _searchService;

  @Autowired
  private FilterConfiguration _filterConfig;

  /**
   * Runs a real search for the first 10 hits with no tracking id, then drops the entries. Only the
   * number of results, the provider and the more-results flag are kept. Example: 230 matches give
   * a result with count 230, an empty list and the copied flag.
   */
  @Override
  public SearchResult<FederatedSearchResultEntry> count(final SearchParameters searchParameter) {
    final SearchResult<FederatedSearchResultEntry> result = search(searchParameter, 0, 10, null);
    final SearchResult<FederatedSearchResultEntry> countResult =
        new SearchResult<>(result.getNumberOfResults(), ImmutableList.of(), result.getSearchProvider());
    // The flag is not a constructor argument, so it must be copied separately or the count result
    // would not carry it.
    countResult.setHasMoreResults(result.hasMoreResults());
    return countResult;
  }

  @Override
  public SearchResult<FederatedSearchResultEntry> search(final SearchParameters searchParameter, final int offset,
          final int numberOfResults, final String searchTrackingId)
          throws InvalidSearchFieldException {
    final AuthorizationContext authorizationContext =
        _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();
    // Converts the business-layer InvalidIDException into InvalidIdServiceException, keeping only
    // the message; InvalidSearchFieldException passes through as declared.
    try {
      return _searchDispatcher.search(searchParameter, offset, numberOfResults, searchTrackingId, authorizationContext);
    } catch (final InvalidIDException e) {
      throw new InvalidIdServiceException(e.getMessage());
    }
  }

  @Override
  public void trackFeedback(final String searchTrackingId, final String searchResultId, final SearchTrackingAction action,
          final SortType sortType) {
    final AuthorizationContext authorizationContext =
        _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();
    _searchService.trackFeedback(searchTrackingId, searchResultId, action, sortType, authorizationContext);
  }

  /**
   * Needs no authorization context; the provider list comes straight from the dispatcher.
   */
  @Override
  public ImmutableList<SearchProvider> getAvailableSearchProvider() {
      return _searchDispatcher.getProviderModelList();
  }

  /**
   * Passes the user's context, so the set and order of filter types can depend on the current
   * user.
   */
  @Override
  public ImmutableSet<FilterType> getOrderedSearchFilterTypes() {
    final AuthorizationContext authorizationContext =
      _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();
    return _filterConfig.getOrderedFilterTypes(authorizationContext);
  }
}
