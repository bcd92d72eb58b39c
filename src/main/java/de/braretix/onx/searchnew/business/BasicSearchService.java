package de.braretix.onx.searchnew.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A search provider: the built-in search or an external (OpenSearch) provider.
 */
public interface BasicSearchService {

  /**
   * This tells which provider this service is, the built-in search or an external one. Each
   * implementation returns its own.
   */
  @Nonnull
  SearchProvider getSearchProvider();

  /**
   * One page of hits of the search described by the parameters.
   *
   * @param searchTrackingId id under which the search is tracked for learning to rank; null for no tracking
   */
  @Nonnull
  SearchResult<FederatedSearchResultEntry> search(@Nonnull SearchParameters searchParameters, int offset, int numberOfResults,
      @Nullable String searchTrackingId, @Nonnull SearchAuthorizationCheckContext authorizationContext);
}
