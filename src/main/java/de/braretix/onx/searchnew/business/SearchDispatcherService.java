package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sends a search to the provider the search parameters name.
 */
public interface SearchDispatcherService {

  /**
   * @throws InvalidIDException if no provider has the id the parameters name
   */
  @Nonnull
  SearchResult<FederatedSearchResultEntry> search(@Nonnull SearchParameters searchParameters, int offset, int numberOfResults,
      @Nullable String searchTrackingId, @Nonnull SearchAuthorizationCheckContext authorizationContext) throws InvalidIDException;

  /**
   * All configured search providers, the built-in search first.
   */
  @Nonnull
  ImmutableList<SearchProvider> getProviderModelList();
}
