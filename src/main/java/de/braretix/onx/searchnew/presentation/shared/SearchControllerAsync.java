/*
 * Callback counterpart of SearchController for GWT client code. It runs federated searches and
 * counts, records user feedback on results, and loads the available search providers and filter
 * types. Each result arrives through the AsyncCallback passed last.
 */
package de.braretix.onx.searchnew.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.requestcollect.shared.DoNotRequestCollect;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SortType;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Async interface to {@link SearchController}.
 */
@ParametersAreNonnullByDefault
public interface SearchControllerAsync
{
	/**
	 * A null searchProvider is allowed, and offset and limit page the returned entries.
	 */
	void search(SearchParameters searchParameters, int offset, int limit, @Nullable String searchProvider, AsyncCallback<SearchResult<FederatedSearchResultEntry>> callback);

	/**
	 * Completes with a Void result, so the callback only signals success or failure.
	 */
	void trackFeedback(String displayValue, String searchProviderId, SearchTrackingAction trackingAction, @Nullable SortType sortType, AsyncCallback<Void> callback);

	/**
	 * Count is the only method in this interface that carries DoNotRequestCollect.
	 */
	@DoNotRequestCollect
	void count(SearchParameters searchParameters, AsyncCallback<SearchResult<FederatedSearchResultEntry>> callback);

	void getAvailableSearchProvider(AsyncCallback<ImmutableList<SearchProvider>> callback);

	void getOrderedSearchFilterTypes(AsyncCallback<ImmutableSet<FilterType>> callback);
}
