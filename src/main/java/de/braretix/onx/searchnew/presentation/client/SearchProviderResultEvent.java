/*
 * A client event that carries one search provider's federated search result. Listeners get the
 * provider id from the result itself, so the event holds only the result.
 */
package de.braretix.onx.searchnew.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.Nonnull;

public class SearchProviderResultEvent implements ClientEvent
{
  private final SearchResult<FederatedSearchResultEntry> _result;

  public SearchProviderResultEvent(@Nonnull final SearchResult<FederatedSearchResultEntry> result)
  {
    this._result = result;
  }

  @Nonnull
  public SearchProviderId getSearchProviderId()
  {
    // Delegates to the wrapped result, so the id always matches the result it belongs to.
    return this._result.getSearchProviderId();
  }

  @Nonnull
  public SearchResult<FederatedSearchResultEntry> getResult()
  {
    return this._result;
  }

}
