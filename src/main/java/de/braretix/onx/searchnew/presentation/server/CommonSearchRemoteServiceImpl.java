/*
 * Serves client search calls by handing them to the common search, entity, configuration and
 * teaser services, each time under the authorization context of the session's current user. Author
 * and reviewer suggestions all end in suggestPersons, which limits the suggest search to profiles
 * and adds at most one extra sub-filter, chosen either by an entity action or by a review stage's
 * roles. Child listings first ask the search service for visible child ids of one entity type
 * under a parent. They then load teasers or infos for those ids and keep the count reported by the
 * id query.
 */
package de.braretix.onx.searchnew.presentation.server;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.presentation.shared.EntityChildrenRemoteService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.presentation.shared.CommonSearchRemoteService;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonSearchRemoteServiceImpl implements CommonSearchRemoteService, EntityChildrenRemoteService {

    @Autowired
    private CommonSearchService _searchService;

    @Autowired
    private EntityService _entityService;

    @Autowired
    private SessionAuthorizationContextProvider _sessionAuthorizationContextProvider;

    @Autowired
    private EntityConfigService _entityConfigService;

    @Autowired
    private EntityTeaserService _entityTeaserService;

    /**
     * Passes null for the search context and the sort type, so the suggest search is shaped only
     * by the profiles filter type, the paging values and the optional additional filter; a null
     * additionalFilter adds no extra restriction.
     */
    @Nonnull
    private SearchResult<SuggestModel<?, ?>> suggestPersons(@Nonnull final String searchString,
            final int offset,
            final int numberOfResults,
            @Nullable final Collection<SubFilter> additionalFilter)
            throws ServiceException {
        final AuthorizationContext authorizationContext = _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();
        return _searchService.suggest(searchString, null, ImmutableSet.of(StaticFilterType.PROFILES), null, additionalFilter, offset,
                numberOfResults, authorizationContext);
    }

    @Override
    public SearchResult<SuggestModel<?, ?>> suggestAuthorForEntity(final EntityId entityId,
        final String searchString, final int offset, final int numberOfResults) {
        return suggestByActionForEntity(entityId, searchString, offset, numberOfResults, StaticEntityAction.ENTITY_BECOME_VERSION_AUTHOR);
    }

    /**
     * Asks the search service for a sub-filter describing who may perform the given action on the
     * entity; when it yields null, the person search runs without any extra filter.
     */
    @Nonnull
    private SearchResult<SuggestModel<?, ?>> suggestByActionForEntity(
        @Nonnull final EntityId entityId, @Nonnull final String searchString,
        final int offset, final int numberOfResults, @Nonnull final Action action) {
        final SubFilter orFilter = _searchService.getSubFilterForStaticEntityAction(entityId, action);
        // ImmutableList.of rejects null elements, so the null check must come before wrapping the
        // filter.
        return suggestPersons(searchString, offset, numberOfResults, orFilter != null ? ImmutableList.of(orFilter) : null);
    }

    /**
     * Same flow as suggestByActionForEntity, but the sub-filter comes from the roles configured
     * for one review stage of the entity.
     */
    @Nonnull
    private SearchResult<SuggestModel<?, ?>> suggestReviewersForEntityByReviewStage(
        @Nonnull final EntityId entityId, @Nonnull final String searchString,
        final int stageIndex, final int offset, final int numberOfResults) {
        final SubFilter orFilter = _searchService.getSubFilterForReviewStageRoles(entityId, stageIndex);
        return suggestPersons(searchString, offset, numberOfResults, orFilter != null ? ImmutableList.of(orFilter) : null);
    }

    /**
     * Picks the candidate filter by configuration. If the reviewer config for the entity's type
     * predefines roles for this stage, the stage's roles filter is used. Otherwise the filter
     * comes from who may become a version reviewer. Example: a stage with predefined roles goes to
     * suggestReviewersForEntityByReviewStage, and a stage without any goes to
     * suggestByActionForEntity.
     */
    @Override
    public SearchResult<SuggestModel<?, ?>> suggestReviewerForEntity(
        final EntityId entityId, final String searchString, final int reviewStage,
        final int offset, final int numberOfResults) throws ServiceException {
        // The reviewer configuration is looked up per entity type, not per entity, so the entity
        // is loaded only to read its type.
        final EntityType entityType = _entityService.getByIdNotNull(entityId).getType();
        final EntityVersionReviewerConfig reviewerConfig = _entityConfigService.getVersionReleaseReviewerConfig(entityType);
        if (reviewerConfig.hasPredefinedReviewerRolesForStage(reviewStage)) {
            return suggestReviewersForEntityByReviewStage(entityId, searchString, reviewStage, offset, numberOfResults);
        }
        return suggestByActionForEntity(entityId, searchString, offset, numberOfResults, StaticEntityAction.ENTITY_BECOME_VERSION_REVIEWER);
    }

    /**
     * Unlike suggestReviewerForEntity, leaves all stage handling to the search service and returns
     * a list with a count instead of a SearchResult.
     */
    @Override
    public ListAndCount<PersonSuggest> getPotentialReviewersForEntity(
        final EntityId entityId, final int reviewStage, final int offset, final int numberOfResults) {
        return _searchService.getPotentialReviewersForEntityByReviewStage(entityId, reviewStage, offset, numberOfResults,
            _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ListAndCount<PersonSuggest> getPotentialAuthorsForEntity(
        final EntityId entityId, final int offset, final int numberOfResults) throws ServiceException {
        return _searchService.getPotentialAuthorsForEntity(entityId,  offset, numberOfResults,
            _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    /**
     * Loads every visible child id (offset 0, limit Integer.MAX_VALUE, no sort) and only
     * afterwards picks numberOfResults of them at random. The work therefore follows the number of
     * children, not the requested count. Example: with 50 visible children and numberOfResults 5,
     * five ids are drawn from all 50.
     */
    @Override
    public List<EntityTeaser> getRandomChildrenTeasers(
            final EntityType entityType, final EntityId parentId, final TeaserType teaserType, final int numberOfResults,
            final ImmutableList<? extends SubFilter> subFilter) {
        final AuthorizationContext authorizationContext =
                _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();
        final ListAndCount<EntityId> ids = _searchService.getVisibleChildrenIds(
            authorizationContext, parentId, ImmutableSet.of(entityType), 0, Integer.MAX_VALUE, null, subFilter);

        // Teasers are built only for the random sublist, using the same authorization context as
        // the id query.
        return _entityTeaserService.getTeasersByIds(
                teaserType, CollectionUtil.randomSublist(ids, numberOfResults), authorizationContext);
    }

    /**
     * Forwards every argument unchanged; note that the service takes additionalFilter after the
     * sort type, not after the search context as here.
     */
    @Override
    public SearchResult<SuggestModel<?, ?>> suggest(final String searchString, final SearchContextModel searchContext,
                                                    final Collection<SubFilter> additionalFilter,
                                                    final ImmutableSet<FilterType> filterTypes, final SortType selectedSortType,
                                                    final int offset, final int numberOfResults) {
        final AuthorizationContext authorizationContext = _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser();
        return _searchService.suggest(searchString, searchContext, filterTypes, selectedSortType, additionalFilter, offset,
                numberOfResults, authorizationContext);
    }

    /**
     * Resolves the current user's context here, so the private overload can be called with any
     * context.
     */
    @Override
    public ListAndCount<EntityTeaser> getChildrenTeasers(
        final EntityType entityType,
        final EntityId parentId,
        final TeaserType teaserType,
        final SortType sortType,
        final int offset,
        final int numberOfResults,
        final ImmutableSet<? extends SubFilter> subFilter) {
        return getChildrenTeasers(entityType, parentId, teaserType, sortType, offset, numberOfResults, subFilter,
                _sessionAuthorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    /**
     * Mirrors the private getChildrenTeasers but loads EntityInfo objects in the order of the ids;
     * this variant takes the sub-filters as an ImmutableList rather than an ImmutableSet.
     */
    @Nonnull
    private ListAndCount<EntityInfo> getChildrenInfos(
            final EntityType entityType, final EntityId parentId, final SortType sortType,
            final int offset, final int numberOfResults, @Nullable final ImmutableList<? extends SubFilter> subFilter,
            @Nonnull final AuthorizationContext authorizationContext) {
        final ListAndCount<EntityId> ids =
                _searchService.getVisibleChildrenIds(authorizationContext, parentId,
                    ImmutableSet.of(entityType), offset, numberOfResults, sortType, subFilter);
        // The count comes from the id query, not from the size of the loaded list.
        return new ListAndCount<>(ids.getMaxCount(), _entityService.getInfosByIdsOrdered(ids, authorizationContext));
    }

    @Nonnull
    private ListAndCount<EntityTeaser> getChildrenTeasers(
            final EntityType entityType, @Nonnull final EntityId parentId, final TeaserType teaserType,
            final SortType sortType, final int offset, final int numberOfResults,
            @Nullable final ImmutableSet<? extends SubFilter> subFilter,
            @Nonnull final AuthorizationContext authorizationContext) {
        // Sorting and paging are done by the id query, so teaser loading just follows the returned
        // ids and their order.
        final ListAndCount<EntityId> ids = _searchService.getVisibleChildrenIds(
            authorizationContext,
            parentId, ImmutableSet.of(entityType), offset, numberOfResults,
            sortType, subFilter);

        // As with the infos, the count is taken from the id query, not from the teaser list.
        return new ListAndCount<>(ids.getMaxCount(), _entityTeaserService.getTeasersByIds(teaserType, ids, authorizationContext));
    }
}
