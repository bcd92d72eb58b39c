/*
 * Routes each search to one provider's search service, chosen by the provider id in the search
 * parameters, and lists the models of all registered providers. The constructor builds an id-keyed
 * map once from the injected services. search and getProviderModelList only read that map, so the
 * order fixed there is the order of the returned model list.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.searchnew.business.BasicSearchService;
import de.braretix.onx.searchnew.business.SearchDispatcherService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Dispatches searches to the search providers: the built-in search and every configured external provider
 * (all beans implementing {@link BasicSearchService}).
 */
@Service
public class SearchDispatcherServiceImpl implements SearchDispatcherService {

  /**
   * Maps each provider id to its service, in insertion order. The JUCO_ID entry comes first when a
   * service with that id exists.
   */
  private final ImmutableMap<SearchProviderId, BasicSearchService> _searchServices;

  @Autowired
  public SearchDispatcherServiceImpl(@Nonnull final List<BasicSearchService> searchServices) {
    // LinkedHashMap keeps the order in which ids are first put, and ImmutableMap.copyOf then keeps
    // that iteration order.
    final Map<SearchProviderId, BasicSearchService> byId = new LinkedHashMap<>();
    // This first pass puts JUCO_ID ahead of all other ids. If several services report that id, put
    // overwrites, so the last of them in the list is kept.
    for (final BasicSearchService searchService : searchServices) {
      if (SearchProviderId.JUCO_ID.equals(searchService.getSearchProvider().getId())) {
        byId.put(SearchProviderId.JUCO_ID, searchService);
      }
    }
    // putIfAbsent keeps the first service per id and leaves the JUCO_ID entry from the first pass
    // untouched. For example, services [A(x), B(JUCO_ID), C(x)] give the order JUCO_ID→B, x→A.
    for (final BasicSearchService searchService : searchServices) {
      byId.putIfAbsent(searchService.getSearchProvider().getId(), searchService);
    }
    _searchServices = ImmutableMap.copyOf(byId);
  }

  @Override
  public SearchResult<FederatedSearchResultEntry> search(final SearchParameters searchParameters, final int offset,
      final int numberOfResults, final String searchTrackingId, final SearchAuthorizationCheckContext authorizationContext)
      throws InvalidIDException {
    // A provider id with no registered service makes get return null, which is handed to
    // InvalidIDException.check together with the requested id.
    final BasicSearchService searchService =
        InvalidIDException.check(searchParameters.getSearchProvider(), _searchServices.get(searchParameters.getSearchProvider()));
    return searchService.search(searchParameters, offset, numberOfResults, searchTrackingId, authorizationContext);
  }

  @Override
  public ImmutableList<SearchProvider> getProviderModelList() {
    final ImmutableList.Builder<SearchProvider> result = ImmutableList.builder();
    for (final BasicSearchService searchService : _searchServices.values()) {
      result.add(searchService.getSearchProvider());
    }
    return result.build();
  }
}
