/*
 * Callback twin of CommonSearchRemoteService used by GWT client code. Each call returns at once
 * and later delivers the server's SearchResult or ListAndCount, or a failure, to the AsyncCallback
 * passed last.
 */
package de.braretix.onx.searchnew.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * GWT matches each method here to the same-named method of CommonSearchRemoteService by its
 * parameters followed by the callback.
 */
public interface CommonSearchRemoteServiceAsync
{
	public void suggestAuthorForEntity(
		EntityId entityId,
		String filter, int offset, int limit,
		@Nonnull AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback
	);

	public void suggestReviewerForEntity(
		EntityId entityId,
		String filter, int offset, int limit, int max,
		AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback
	);

	/**
	 * The result arrives in suggestCallback as one page of PersonSuggest together with a count.
	 */
	public void getPotentialReviewersForEntity(@Nonnull EntityId entityId,
											   int offset,
											   int limit,
											   int maxSuggestions,
											   @Nonnull AsyncCallback<ListAndCount<PersonSuggest>> suggestCallback);

	public void getPotentialAuthorsForEntity(EntityId entityId,
											 int offset,
											 int limit,
											 @Nonnull AsyncCallback<ListAndCount<PersonSuggest>> callback);

	/**
	 * The query is sent as the synchronous method's filter argument, and the nullable context,
	 * sub-filters and sort may be passed as null.
	 */
	void suggest(@Nonnull String query,
				 @Nullable SearchContextModel searchContextModel,
				 @Nullable Collection<SubFilter> subFilters,
				 @Nonnull ImmutableSet<FilterType> suggestTypes,
				 @Nullable SortType sortType,
				 int offset,
				 int limit,
				 @Nonnull AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback);


}
