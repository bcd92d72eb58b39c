package de.braretix.onx.searchnew.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.InvalidSearchFieldException;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SortType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for the generic search front end entry point.
 */
@RemoteServiceRelativePath(SearchController.URL)
@ParametersAreNonnullByDefault
public interface SearchController extends RemoteService
{
	/**
	 * Must match the servlet mapping on the server, because GWT builds the RPC URL from it
	 * relative to the module base.
	 */
	public static final String URL = "/searchController";

	/**
	 * Returns the search result count for the searchParameters.
	 *
	 * @param searchParameters parameters defining the search call.
	 * @return search result with count of items.
	 * @throws InvalidSearchFieldException exception if a search field is invalid
	 */
	@Nonnull
	SearchResult<FederatedSearchResultEntry> count(SearchParameters searchParameters) throws InvalidSearchFieldException;

	/**
	 * searchProvider is nullable; offset and limit page through the federated result.
	 */
	@Nonnull
	SearchResult<FederatedSearchResultEntry> search(SearchParameters searchParameters, int offset, int limit, @Nullable String searchProvider) throws ServiceException;

	/**
	 * Sends user feedback on a displayed result back to the server, keyed by provider id; sortType
	 * may be null.
	 */
	void trackFeedback(String displayValue, String searchProviderId, SearchTrackingAction trackingAction, @Nullable SortType sortType);

	/**
	 * Never returns null; an empty list means no provider is offered.
	 */
	@Nonnull
	ImmutableList<SearchProvider> getAvailableSearchProvider();

	/**
	 * An ImmutableSet keeps insertion order, so callers can rely on the returned filter types
	 * being ordered.
	 */
	ImmutableSet<FilterType> getOrderedSearchFilterTypes();
}
