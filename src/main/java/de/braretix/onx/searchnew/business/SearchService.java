/*
 * Declares the search service contract: running searches and suggestions, tracking result
 * feedback, proposing persons as authors or reviewers, maintaining the index and looking up filter
 * types. It extends BasicSearchService. User-facing queries take a SearchAuthorizationCheckContext
 * carrying the current user, while queryByIds and the index maintenance methods take none.
 * @ParametersAreNonnullByDefault makes every parameter non-null unless it is marked @Nullable.
 */
package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.impl.SolrRequestException;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
/**
 * Interface for the search service.
 */
public interface SearchService extends BasicSearchService {

    /**
     * query, sortType, searchContext and subFilters may be null, but filterTypes and
     * facetParameters must be given. offset and limit select the slice of results to return.
     */
    @Nonnull
    SearchResult<FederatedSearchResultEntry> search(final @Nullable String query,
            final Set<? extends FilterType> filterTypes,
            final @Nullable SortType sortType,
            final @Nullable SearchContextModel searchContext,
            final @Nullable Iterable<? extends SubFilter> subFilters,
            final SearchFacetParameters facetParameters,
            final int offset,
            final int limit,
            final SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Differs from search in taking filterTypes as an ImmutableSet and subFilters as a nullable
     * Collection, and in taking no facet parameters.
     */
    @Nonnull
    SearchResult<SuggestModel<?, ?>> suggest(final @Nullable String query,
            final @Nullable SearchContextModel searchContext,
            final ImmutableSet<? extends FilterType> filterTypes,
            final @Nullable SortType sortType, final @Nullable Collection<SubFilter> subFilters,
            final int offset,
            final int limit,
            final SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Tracks the feedback for a search action.
     * 
     * @param query A search query
     * @param resultId ID of the search result element, which has performed the (click)action.
     * @param action the tracked {@link SearchTrackingAction}
     * @param sortType Sort type which was used during the search.
     * @param authorizationCheckContext the security token which contains information about the current user
     */
    void trackFeedback(String query, String resultId, SearchTrackingAction action,
            @Nullable SortType sortType, SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Returns a ListAndCount for the window given by offset and limit, and is scoped by the
     * caller's authorization context.
     */
    @Nonnull
    ListAndCount<PersonSuggest> getPotentialAuthorsForEntity(EntityId entityId, int offset, int limit,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Unlike search, it takes no authorization context, so results depend only on the given ids.
     */
    @Nonnull
    ImmutableList<CommonSearchResultModel> queryByIds(final Set<? extends GlobalId> globalIds);

    /**
     * Deletes the documents belonging to one JustSearchApp.
     */
    void deleteAllDocumentsForSearchApp(final JustSearchApp justSearchApp);

    /**
     * Throws the checked ServiceException, which callers must handle or declare.
     */
    void deleteFromSearchIndex(final Set<FilterType> filterTypes) throws ServiceException;

    /**
     * The multimap allows one searchable id to carry several index types at once. The force flag
     * is passed through, and failures surface as SolrRequestException.
     */
    void updateIndexOf(final SetMultimap<SearchableId, SearchIndexType> indexTypesById, final boolean force)
            throws SolrRequestException;

    @Nonnull
    ImmutableSet<FilterType> getAllFilterTypes();

    @CheckForNull
    SubFilter getSubFilterForStaticEntityAction(final EntityId entityId, Action action);

    /**
     * Like getPotentialAuthorsForEntity, but additionally restricted by the int reviewStage.
     */
    @Nonnull
    ListAndCount<PersonSuggest> getPotentialReviewersForEntityByReviewStage(
            final EntityId entityId,
            final int reviewStage,
            final int offset,
            final int limit,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * May return null. It takes the same entity and review stage as
     * getPotentialReviewersForEntityByReviewStage.
     */
    @CheckForNull
    SubFilter getSubFilterForReviewStageRoles(EntityId entityId, int reviewStage);

    /**
     * entityType may be null, and includeAll is a plain flag passed by the caller.
     */
    @Nonnull
    Set<? extends FilterType> getAllowedFilterTypes(AuthorizationCheckContextWithUserId authorizationCheckContext,
            boolean includeAll, @Nullable EntityType entityType);

    /**
     * Reports per facet whether it supports contains matching, as a plain boolean.
     */
    boolean isSearchFacetContainsSupported(SearchFacet searchFacet);

    /**
     * Takes no arguments and returns nothing.
     */
    void optimizeIndex();

}
