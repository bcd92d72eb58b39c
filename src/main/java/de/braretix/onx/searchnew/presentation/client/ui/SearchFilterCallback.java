/*
 * Receives changed search parameters, federated search results, and whether filtering is
 * supported.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchFilterCallback
{
	void onSearchParametersChanged( SearchParameters searchParameters );

	void onSearchResult( SearchResult<FederatedSearchResultEntry> searchResult );

	void setFilterSupported( boolean supported );
}
