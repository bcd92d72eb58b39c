/*
 * Declares the synchronous GWT RPC contract for search suggestions. It covers free-text
 * suggestions narrowed by an optional context, sub-filters, required filter types and an optional
 * sort. It also covers author and reviewer suggestions and candidate person lists for one entity.
 * Clients reach it through CommonSearchRemoteServiceAsync, and each call pages its results by
 * offset and limit.
 */
package de.braretix.onx.searchnew.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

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

@RemoteServiceRelativePath(CommonSearchRemoteService.URL)
public interface CommonSearchRemoteService extends RemoteService
{
	/**
	 * The client proxy takes its endpoint from this constant through the annotation above, so the
	 * server has to expose the service under the same path.
	 */
	public static final String URL = "/searchCommon";

	/**
	 * Declares ServiceException, which GWT RPC hands to the client callback's onFailure instead of
	 * a result.
	 */
	@Nonnull
	public SearchResult<SuggestModel<?, ?>> suggestReviewerForEntity(@Nonnull EntityId entityId,
																	 @Nonnull String filter,
																	 int offset,
																	 int limit,
																	 int count) throws ServiceException;

	@Nonnull
	public SearchResult<SuggestModel<?, ?>> suggestAuthorForEntity(@Nonnull EntityId entityId,
																   @Nonnull String filter,
																   int offset,
																   int limit);

	@Nonnull
	public ListAndCount<PersonSuggest> getPotentialAuthorsForEntity(@Nonnull EntityId entityId, int offset, int limit) throws ServiceException;

	/**
	 * Only filter and suggestTypes are required.
	 */
	public SearchResult<SuggestModel<?, ?>> suggest(@Nonnull String filter,
													@Nullable SearchContextModel searchContextModel,
													@Nullable Collection<SubFilter> subFilters,
													@Nonnull ImmutableSet<FilterType> suggestTypes,
													@Nullable SortType sortType,
													int offset, int limit);

	public ListAndCount<PersonSuggest> getPotentialReviewersForEntity(EntityId entityId, int offset, int limit, int max);
}
