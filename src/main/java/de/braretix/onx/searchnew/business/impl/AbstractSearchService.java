/*
 * Base Solr search service that runs paged queries on a read client and deletes, commits and
 * optimizes through a separate write client. It turns Solr responses into SearchResult objects,
 * adding highlighting and facet counts, and regroups those counts per filter type. The two public
 * search overloads share one path: createLTRParams decides learn-to-rank use, the abstract
 * jucoSearch runs the query, and an abstract convert step produces federated entries. The first
 * overload also publishes tracking when features are extracted. Potential author and reviewer
 * lookups turn the roles an entity action needs into sub-filters, then run an alphabetical profile
 * search with them. The injected services are shared read-only state; no per-call state is held
 * between calls.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.business.SearchLtrTrackingPublisher;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.FilterQueryCriteria;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchResult;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.CoadminSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.EntityFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.InheritAdminSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.searchnew.shared.model.OrSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.zookeeper.LTRSearchConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * Subclasses supply query building and result conversion through jucoSearch, convert,
 * convertFederated, querySuggestedElements and getSuggestModels. Everything else here is shared
 * plumbing that calls those hooks in a fixed order.
 */
public abstract class AbstractSearchService implements SearchService {
    /**
     * Immutable set of learn-to-rank switches built once per search and handed to jucoSearch.
     * Extraction and reranking are decided independently, so any of the four flag combinations can
     * occur.
     */
    protected static final class LTRParams {
        /**
         * The feature store to use.
         */
        private final String _featureStoreName;
        /**
         * Determines whether LTR features should be extracted.
         */
        private final boolean _extractLTRFeatures;
        /**
         * Determines whether LTR re-ranking should be applied.
         */
        private final boolean _useLTRReRank;

        /**
         * The store name may be null, as in ltrDisabled, or when the configuration returns none;
         * extraction is then never switched on by createLTRParams.
         */
        public LTRParams(@Nullable final String featureStoreName, final boolean extractLTRFeatures, final boolean useLTRReRank) {
            _featureStoreName = featureStoreName;
            _extractLTRFeatures = extractLTRFeatures;
            _useLTRReRank = useLTRReRank;
        }

        @CheckForNull
        public String getFeatureStoreName() {
            return _featureStoreName;
        }

        public boolean isExtractLTRFeatures() {
            return _extractLTRFeatures;
        }

        public boolean isUseLTRReRank() {
            return _useLTRReRank;
        }

        /**
         * Used for internal profile lookups such as getPotentialMatchesBySubFilter, so those
         * searches never extract features or rerank, whatever the global toggle says.
         */
        @Nonnull
        public static LTRParams ltrDisabled() {
            return new LTRParams(null, false, false);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(AbstractSearchService.class);

    /**
     * Supplies entities by id; the reviewer and sub-filter methods read the entity type from it to
     * find that type's reviewer configuration.
     */
    @Autowired
    protected EntityService _entityService;

    /**
     * Gives the ordered filter types a user may see; getAllowedFilterTypes starts from this set.
     */
    @Autowired
    protected FilterConfiguration _filterConfiguration;

    /**
     * Source of per-entity-type configuration: reviewer stages, dynamic attributes, status facets,
     * duration options and hierarchy filter types.
     */
    @Autowired
    protected EntityConfigService _entityConfigService;

    @Autowired
    protected SearchConfigurationProvider _searchConfigurationProvider;

    /**
     * Read on every search and suggest call for the learn-to-rank toggle, so a changed setting
     * takes effect on the next request.
     */
    @Autowired
    protected Settings _settings;

    @Value("${SOLR.useSoftCommit}")
    protected boolean _useSoftCommit;

    /**
     * Used for every write-side call here: deletes, commit and optimize. Queries go through the
     * read client declared at the end of the class.
     */
    @Autowired
    @Qualifier("writeSolrServer")
    protected SolrClient _writeSolrServer;

    /**
     * Provides the feature store name that createLTRParams reads anew on each search.
     */
    @Autowired
    protected LTRSearchConfiguration _ltrSearchConfiguration;

    /**
     * Overwrites any start and rows already in params, so the caller's params object is changed.
     * Example: offset 20 and numberOfResults 10 ask Solr for matches 21 to 30, because start is
     * zero-based.
     */
    @Nonnull
    protected QueryResponse executePagingQuery(@Nonnull final ModifiableSolrParams params, final int offset,
                                                           final int numberOfResults) {
        params.set("start", offset);
        params.set("rows", numberOfResults);

        return executeQuery(params);
    }

    @Nonnull
    protected QueryResponse executeQuery(@Nonnull final ModifiableSolrParams params) {
        // Two failure modes are handled differently. Transport and client errors are logged and
        // end in an empty response. Errors raised by Solr itself are logged and rethrown.
        try {
            // Sent as POST so the parameters travel in the request body rather than the URL.
            final QueryResponse result = _readSolrServer.query(params, SolrRequest.METHOD.POST);
            // A null response falls through to the empty response below, just like a logged
            // transport error.
            if (result != null) {
                return result;
            }
        } catch (SolrServerException | IOException e) {
            LOG.error("Error occured while executing query " + params, e);
        } catch (final SolrException e) {
            LOG.error("Error occured while executing query " + params, e);
            // Rethrown so that errors Solr reports about the request reach the caller instead of
            // looking like a search with no hits.
            throw e;
        }

        // This empty response carries no result list, so toSearchResult and
        // convertToSuggestModelSearchResult turn it into SearchResult.empty().
        return createEmptyQueryResponse();
    }

    /**
     * Protected so that subclasses can supply a different empty response.
     */
    @Nonnull
    protected QueryResponse createEmptyQueryResponse() {
        return new QueryResponse();
    }

    /**
     * Regroups facet counts by filter type. Only facets that carry a filter type contribute; each
     * one sets the count for its count type in that type's multiset. Example: an entity type split
     * into a PAST facet with 3 hits and a FUTURE facet with 5 yields PAST three times and FUTURE
     * five times under that type. Facets without a count type count as STANDARD.
     */
    @Nonnull
    protected ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getFilterCount(
            @Nonnull final ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts) {
        // One multiset builder per filter type is kept until all facets are seen, because one
        // filter type can arrive as several facets, such as the PAST and FUTURE pair from
        // toSearchFacets.
        final Map<FilterType, ImmutableMultiset.Builder<FilterTypeCountType>> result = Maps.newHashMap();
        for (final Map.Entry<SearchFacet, SearchFacetCounts> facetCount : facetCounts.entrySet()) {
            final SearchFacet searchFacet = facetCount.getKey();
            final FilterType filterType = getFilterType(searchFacet);
            if (filterType != null) {
                final FilterTypeCountType countType = getFacetCountType(searchFacet);
                final int count = getCount(facetCount.getValue(), searchFacet.getFacetName());
                // setCount replaces rather than adds. A second facet with the same filter type and
                // count type therefore overwrites the first count, and a count of 0 leaves the
                // element absent.
                result.computeIfAbsent(filterType, ft -> ImmutableMultiset.builder()).setCount(countType, count);
            }
        }
        // transformValues is a lazy view; copying it builds each multiset exactly once and
        // detaches the result from the working map.
        return ImmutableMap.copyOf(Maps.transformValues(result, multisetBuilder -> multisetBuilder.build()));
    }

    /**
     * Returns null for every facet that is not a FilterTypeSearchFacet; getFilterCount skips those
     * facets.
     */
    @CheckForNull
    private FilterType getFilterType(@Nonnull final SearchFacet searchFacet) {
        return searchFacet instanceof FilterTypeSearchFacet
                ? ((FilterTypeSearchFacet) searchFacet).getFilterType()
                : null;
    }

    /**
     * Only entity filter facets carry their own count type, set in toSearchFacets; every other
     * facet is counted as STANDARD.
     */
    @Nonnull
    private FilterTypeCountType getFacetCountType(@Nonnull final SearchFacet searchFacet) {
        return searchFacet instanceof EntityFilterTypeSearchFacet
                ? ((EntityFilterTypeSearchFacet) searchFacet).getCountType()
                : FilterTypeCountType.STANDARD;
    }

    /**
     * Yields 0 when the counts are not simple per-facet counts. A missing count also gives 0,
     * because 0 is passed as the default to Numbers.intValue.
     */
    @ParametersAreNonnullByDefault
    private int getCount(final SearchFacetCounts facetCounts, final String facetName) {
        return facetCounts instanceof SimpleSearchFacetCounts
                ? Numbers.intValue(((SimpleSearchFacetCounts) facetCounts).getFacetCount(facetName), 0)
                : 0;
    }

    /**
     * Removes every document whose just_app_id matches the app and issues no commit, unlike delete
     * below. Failures are logged and rethrown as ServiceException with the cause attached.
     */
    @Override
    public void deleteAllDocumentsForSearchApp(final JustSearchApp app) {
        try {
            // The app is formatted through its string form, giving a plain field query on
            // just_app_id.
            _writeSolrServer.deleteByQuery(String.format("%s:%s", "just_app_id", app));
            LOG.debug("Successfully deleted solr documents for app " + app);
        } catch (SolrServerException | IOException e) {
            LOG.error("Error occured during deleting solr documents for app " + app);
            throw new ServiceException(e);
        }
    }

    /**
     * Translates the checked SolrRequestException from delete into a ServiceException for callers
     * of the service interface.
     */
    @Override
    public void deleteFromSearchIndex(final Set<FilterType> filterTypes) {
        try {
            delete(filterTypes);
        } catch (final SolrRequestException e) {
            LOG.error("Error during full-import of data", e);
            throw new ServiceException("Error during full-import of data", e);
        }
    }

    /**
     * Adds the beans without committing, so they become visible only after a later commit. It
     * returns true on success; every failure, including runtime errors while binding beans, is
     * wrapped in SolrRequestException, so false is never returned.
     */
    protected boolean updateBeans(final SolrClient solrServer, final List<CommonSearchModel> searchModels)
            throws SolrRequestException {
        try {
            solrServer.addBeans(searchModels);
            return true;
        } catch (IOException | SolrServerException | RuntimeException e) {
            LOG.error("Error occured during updating searchModels", e);
            throw new SolrRequestException(e);
        }
    }

    /**
     * deletes all search entries of given types
     */
    protected boolean delete(@Nonnull final Iterable<FilterType> filterTypes) throws SolrRequestException {
        // Sends one delete query per filter type and then a single commit. An empty iterable
        // therefore only commits. If a delete fails midway, the earlier deletes were sent but this
        // method does not commit them.
        try {
            for (final FilterType type : filterTypes) {
                // Each delete is limited to the CONNECT app, so documents of the same type that
                // belong to other apps stay. For a type whose name is X, the query reads (type:X
                // AND just_app_id:...) with CONNECT's string form.
                _writeSolrServer.deleteByQuery(
                        String.format("(%s:%s AND %s:%s)", "type",
                                      type.getType().name(), "just_app_id",
                                      JustSearchApp.CONNECT));

            }
            // The commit comes once, after the loop, so all types are deleted in one visible step
            // instead of one commit per type.
            _writeSolrServer.commit();

            LOG.debug("Successfully deleted solr documents of types " + filterTypes);
            return true;

        } catch (final SolrServerException e) {
            LOG.error("Error occured during deleting solr documents of types " + filterTypes);
            throw new SolrRequestException(e);
        } catch (final IOException e) {
            LOG.error("Error occured during deleting solr documents of types " + filterTypes, e);
            throw new SolrRequestException(e);
        }
    }

    /**
     * Builds the search result in fixed steps: bind the beans, optionally add highlighting, read
     * the total hit count, extract the facet counts, then derive per-filter-type counts from those
     * facets. A null response, or one without a result list, gives SearchResult.empty().
     */
    @Nonnull
    protected SearchResult<CommonSearchResultModel> toSearchResult(@Nullable final QueryResponse response, final boolean highlight,
            @Nonnull final ImmutableSet<SearchFacet> searchFacets,
            @Nullable final Iterable<? extends SubFilter> additionalFilter, @Nonnull final Optional<String> highlightingFacetString,
            @Nonnull final SearchAuthorizationCheckContext authorizationCheckContext) {
        if (response == null || response.getResults() == null) {
            return SearchResult.empty();
        }
        // Get beans from solr document into our object
        final ImmutableList<CommonSearchResultModel> result = CollectionUtil.nonNullImmutableList(
                response.getBeans(CommonSearchResultModel.class));

        // populate result.highlightedFields
        if (highlight) {
            // The list is immutable but its beans are not, so highlighting is written into the
            // beans in place.
            addHighlighting(response, result);
        }

        // numFound is the total number of matches, not the page size; the cast narrows Solr's long
        // to the int that SearchResult takes.
        final int numFound = (int) response.getResults().getNumFound();
        // Facets are extracted once, and the filter counts below are computed from this same map,
        // so the two views of the counts always agree.
        final ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts = extractFacets(response, searchFacets,
                                                                                       additionalFilter,
                                                                                       highlightingFacetString,
                                                                                       authorizationCheckContext);
        final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount = getFilterCount(facetCounts);
        return new SearchResult<>(numFound, result, filterCount, facetCounts);
    }

    /**
     * Hands the extractor a callback object instead of the services themselves; the extractor
     * decides which lookups it needs for the facets present in the response.
     */
    protected ImmutableMap<SearchFacet, SearchFacetCounts> extractFacets(@Nonnull final QueryResponse response,
            @Nonnull final ImmutableSet<SearchFacet> searchFacets,
            @Nullable final Iterable<? extends SubFilter> additionalFilter, @Nonnull final Optional<String> highlightingFacetString,
            @Nonnull final SearchAuthorizationCheckContext authCtx) {
        // The anonymous accessor captures authCtx, so person teasers are loaded under the caller's
        // authorization context.
        final SearchResultFacetCountsExtractor.FacetDataAccessor facetDataAccessor = new SearchResultFacetCountsExtractor.FacetDataAccessor() {

            @Override
            public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserByIds(final Set<PersonId> personIds) {
                // Teasers come with full names, and only for the person ids the extractor asks
                // for.
                return _profileTeaserService.getPersonTeaserForUserWithFullNames(personIds, authCtx);
            }

            @Override
            public ImmutableSet<EntityStatus> getEntityStatus(final EntityType entityType) {
                return _entityConfigService.getAvailableEntityStatus(entityType);
            }

            @Override
            public Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(final EntityType entityType,
                    final DynamicAttributeId entityAttributeId) {
                // Returns the first facettable dynamic attribute of the type whose id matches; it
                // is absent when the attribute is not facettable for that type.
                return FluentIterable.from(_entityConfigService.getFacettableDynamicAttributesForType(entityType))
                        .firstMatch(Identifiables.idEquals(entityAttributeId));
            }
        };
        return SearchResultFacetCountsExtractor.getFacetCounts(response, searchFacets, additionalFilter,
                highlightingFacetString, facetDataAccessor);
    }

    /**
     * Subclass hook that builds and runs the Solr query; offset and numberOfResults page the hits,
     * and ltrParams carries the feature-extraction and rerank switches.
     */
    @Nonnull
    protected abstract SearchResult<CommonSearchResultModel> jucoSearch(@Nullable final String searchString,
            @Nonnull final Set<? extends FilterType> filterTypes, @Nullable final SortType sortType,
            @Nullable final SearchContextModel searchContext, @Nullable final Iterable<? extends SubFilter> additionalFilter,
            @Nonnull final SearchFacetParameters searchFacets, final int offset, final int numberOfResults,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext, final boolean isNavigatorSearch,
            @Nullable final EntityType navigatorRootEntityType, @Nonnull final LTRParams ltrParams);

    /**
     * Feature extraction needs four things: a toggle other than DISABLED, a tracking id, relevance
     * sort and a known feature store. Reranking needs the toggle ENABLED, relevance sort and the
     * SEARCH_USE_LTR permission, but no tracking id. Example: ENABLED, relevance sort, null
     * tracking id and the permission granted gives extraction false and rerank true.
     */
    @Nonnull
    private LTRParams createLTRParams(@Nullable final SortType sortType, @Nullable final String searchTrackingId,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
        // Read on every call so that a changed store name applies to the next search.
        final String featureStoreName = _ltrSearchConfiguration.getJustSearchUpcomingFeatureStoreName();
        // Any toggle value that is not DISABLED allows extraction, so a value that is neither
        // DISABLED nor ENABLED extracts features without reranking.
        final boolean extractLTRFeatures = _settings.getLearnToRankEnabled() != LearnToRankToggleValue.DISABLED
                && searchTrackingId != null
                && sortType == SortType.RELEVANCE
                && featureStoreName != null;
        final boolean useLTRReRank = _settings.getLearnToRankEnabled() == LearnToRankToggleValue.ENABLED
                && sortType == SortType.RELEVANCE
                && authorizationContext.may(StaticAction.SEARCH_USE_LTR);
        return new LTRParams(featureStoreName, extractLTRFeatures, useLTRReRank);
    }

    /**
     * Publishes one tracking record per search page. Any runtime failure, including a malformed
     * feature string or a role lookup error, is caught and logged, so tracking can never fail the
     * search itself.
     */
    private void trackSearchLtr(@Nonnull final SearchParameters searchParameters,
            final int offset, @Nullable final String searchTrackingId,
            @Nonnull final SearchResult<CommonSearchResultModel> searchResult, @Nullable final PersonId personId) {
        try {
            // Nothing is tracked without hits, a tracking id or a known user.
            if (searchResult.getNumberOfResults() == 0 || searchTrackingId == null || personId == null) {
                return;
            }
            // Each hit is reduced to its id and its parsed feature map. ServiceException must be
            // unchecked for this lambda to compile, so parse errors land in the catch below.
            final List<SearchLtrSearchResult> searchResults = searchResult.getResults().stream()
                    .map(r -> new SearchLtrSearchResult(r.getId(), extractLTRFeatures(r.getLtrFeatures())))
                    .collect(Collectors.toList());
            // The user's roles are looked up at tracking time and stored with the record.
            final ImmutableSet<PersonRole> roles = _personRoleService.getPersonRoles(personId);
            // Records the total hit count together with the offset, so a later page of the same
            // query can be told apart from the first.
            final SearchLtrSearchTrackingInfo trackingInfo = new SearchLtrSearchTrackingInfo(new DateTime(),
                    searchTrackingId,
                    searchParameters, searchResult.getNumberOfResults(), offset, roles, searchResults);
            _searchLtrTrackingPublisher.trackSearch(trackingInfo);
        } catch (RuntimeException e) {
            // since searching is critical and tracking is not, we have to catch any problems
            LOG.error("Error while tracking a search request", e);
        }
    }

    /**
     * Parse a LTR features string from Solr, e.g. "f1=0.0,f2=10.5", into a map.
     *
     * @param solrLtrFeatures
     *            a LTR features string from Solr, e.g. "f1=0.0,f2=10.5"; may be {@code null}
     * @return a map; if the parameter is {@code null} or empty, the map will be empty; otherwise for every feature a
     *         key-value pair will be added
     */
    @Nonnull
    private static ImmutableMap<String, Double> extractLTRFeatures(@Nullable final String solrLtrFeatures) throws ServiceException {
        // Null and empty strings both give an empty map, so a hit without features still produces
        // a tracking entry.
        if (Strings.isNullOrEmpty(solrLtrFeatures)) {
            return ImmutableMap.<String, Double>of();
        }

        final ImmutableMap.Builder<String, Double> builder = ImmutableMap.builder();

        // split drops trailing empty strings, so "f1=1.0," parses as one pair, but a leading comma
        // produces an empty first part and fails the length check.
        final String[] nameAndValuePairs = solrLtrFeatures.split(",");
        for (final String nameAndValueString : nameAndValuePairs) {
            // Example: "f1=0.0,f2" splits its second part into one piece, so the length check
            // throws ServiceException; "a=b=c" yields three pieces and throws too.
            final String[] nameAndValue = nameAndValueString.split("=");
            if (nameAndValue.length != 2) {
                throw new ServiceException("solrLTRFeatures string invalid: " + solrLtrFeatures);
            }
            // A value that is not a number makes Double.valueOf throw NumberFormatException. A
            // repeated feature name makes build throw, because ImmutableMap rejects duplicate
            // keys.
            builder.put(nameAndValue[0], Double.valueOf(nameAndValue[1]));
        }

        return builder.build();
    }

    @Override
    public SearchProvider getSearchProvider() {
        return SearchProvider.JUCO_PROVIDER;
    }

    /**
     * The only search path that can track. LTR switches are decided first, jucoSearch runs with a
     * single filter type, tracking runs if features were extracted, and the result is converted to
     * federated entries.
     */
    @Override
    public SearchResult<FederatedSearchResultEntry> search(final SearchParameters searchParameters, final int offset,
                                                                                  final int numberOfResults, @Nullable final String searchTrackingId,
                                                                                  final SearchAuthorizationCheckContext authorizationContext) {
        // The tracking id takes part in this decision, so a search without one never extracts
        // features.
        final LTRParams ltrParams = createLTRParams(searchParameters.getSortType(), searchTrackingId, authorizationContext);
        // getFilterTypeOrAll yields exactly one type, wrapped in a set to match the jucoSearch
        // signature.
        final SearchResult<CommonSearchResultModel> searchResult = jucoSearch( //
                searchParameters.getText(), ImmutableSet.of(searchParameters.getFilterTypeOrAll()),
                searchParameters.getSortType(), searchParameters.getSearchContextModel(), searchParameters.getSubfilter(),
                searchParameters.getSearchFacets(), offset, numberOfResults, authorizationContext, searchParameters.isNavigatorSearch(),
                searchParameters.getNavigatorRootEntityType(), ltrParams);
        // Tracking runs before conversion, so a search is recorded even if the conversion below
        // throws.
        if (ltrParams.isExtractLTRFeatures()) {
            trackSearchLtr(searchParameters, offset, searchTrackingId, searchResult, authorizationContext.getUserId());
        }
        // Conversion errors are logged here and rethrown unchanged.
        try {
            return convertFederated(searchResult, searchParameters.getSearchContextModel(), searchParameters.isNavigatorSearch(),
                    searchParameters.getNavigatorRootEntityType(),
                    authorizationContext);
        } catch (final RuntimeException re) {
            LOG.error("error:", re);
            throw re;
        }
    }

    @Nonnull
    protected abstract SearchResult<FederatedSearchResultEntry> convertFederated(
            @Nonnull final SearchResult<CommonSearchResultModel> searchResult, @Nullable final SearchContextModel searchContext,
            final boolean isNavigatorSearch, @Nullable final EntityType navigatorRootEntityType,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext);

    /**
     * Passes a null tracking id, so this overload never extracts features, though reranking may
     * still apply. It never runs as a navigator search and uses convert instead of
     * convertFederated.
     */
    @Override
    public SearchResult<FederatedSearchResultEntry> search(final String searchString,
            final Set<? extends FilterType> filterTypes, final SortType sortType, @Nullable final SearchContextModel searchContext,
            final Iterable<? extends SubFilter> additionalFilter,
            @Nonnull final SearchFacetParameters searchFacets, final int offset,
            final int numberOfResults, final SearchAuthorizationCheckContext authorizationContext) {
        final LTRParams ltrParams = createLTRParams(sortType, null, authorizationContext);
        final SearchResult<CommonSearchResultModel> searchResult = jucoSearch(searchString, filterTypes, sortType, searchContext,
                additionalFilter, searchFacets, offset, numberOfResults, authorizationContext, false,
                null, ltrParams);
        return convert(searchResult, searchContext, false, null, authorizationContext);
    }

    @Nonnull
    protected abstract SearchResult<FederatedSearchResultEntry> convert(
            @Nonnull final SearchResult<CommonSearchResultModel> searchResult, @Nullable SearchContextModel searchContext,
            final boolean isNavigatorSearch, EntityType navigatorRootEntityType,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext);

    /**
     * Joins the elements in iteration order, with the delimiter only between them. Example:
     * ["a","b","c"] with "," gives "a,b,c", and one element gives that element alone. A null or
     * empty collection returns null, not "". StringBuffer writes null elements as the text "null".
     */
    protected String concat(final Collection<String> elements, final String delimiter) {
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        final StringBuffer result = new StringBuffer();
        final Iterator<String> iterator = elements.iterator();
        while (iterator.hasNext()) {
            final String element = iterator.next();
            result.append(element);
            if (iterator.hasNext()) {
                result.append(delimiter);
            }
        }
        return result.toString();
    }

    /**
     * Suggestions never extract or track features; only the rerank flag is computed, and it is
     * gated by its own SUGGEST_USE_LTR permission rather than the search permission.
     */
    @Override
    public SearchResult<SuggestModel<?, ?>> suggest(final String searchString, @Nullable final SearchContextModel searchContext,
            final ImmutableSet<? extends FilterType> filterTypes, final SortType sortType,
            final Collection<SubFilter> additionalFilter, final int offset, final int numberOfResults,
            final SearchAuthorizationCheckContext authorizationContext) {
        final boolean useLTRReRank = _settings.getLearnToRankEnabled() == LearnToRankToggleValue.ENABLED
                && sortType == SortType.RELEVANCE
                && authorizationContext.may(StaticAction.SUGGEST_USE_LTR);
        final QueryResponse response = querySuggestedElements(searchString, searchContext, filterTypes, sortType,
                additionalFilter, offset, numberOfResults, useLTRReRank, authorizationContext);
        return convertToSuggestModelSearchResult(response, authorizationContext);
    }

    /**
     * Unlike toSearchResult, highlighting is always applied and no facets are read. The result
     * holds the page of suggestions together with the total hit count.
     */
    @Nonnull
    protected SearchResult<SuggestModel<?, ?>> convertToSuggestModelSearchResult(@Nullable final QueryResponse response,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
        // Both a null response and one without a result list, such as the empty response from
        // executeQuery, end as SearchResult.empty().
        if (response == null) {
            return SearchResult.empty();
        }
        final SolrDocumentList results = response.getResults();
        if (results == null) {
            return SearchResult.empty();
        } else {
            final List<CommonSearchResultModel> commonSearchResultModels = response.getBeans(CommonSearchResultModel.class);

            // Highlighting must be added before getSuggestModels runs, since the suggest models
            // are built from the beans it fills in.
            addHighlighting(response, commonSearchResultModels);

            final ImmutableList<SuggestModel<?, ?>> suggestResults = getSuggestModels(commonSearchResultModels,
                    authorizationContext);

            // The count is Solr's total number of matches, so it can be larger than the suggestion
            // list, which holds only the requested page.
            return new SearchResult<>((int) results.getNumFound(), suggestResults);
        }
    }

    /**
     * Matches Solr's highlighting map, keyed first by document id and then by field name, to the
     * beans by id. Beans with no entry are left untouched.
     */
    private void addHighlighting(@Nonnull final QueryResponse response, final Collection<CommonSearchResultModel> documents) {
        // A response without highlighting data leaves every bean as it was.
        final Map<String, Map<String, List<String>>> highlightedDocuments = response.getHighlighting();
        if (highlightedDocuments == null) {
            return;
        }

        for (final CommonSearchResultModel document : documents) {
            // The lookup uses the bean id, so it relies on the ids in the highlighting section
            // being the same values as the bound bean ids.
            final Map<String, List<String>> highlightedFields = highlightedDocuments.get(document.getId());
            if (highlightedFields != null) {
                document.setHighlightedFields(highlightedFields);
                // Only the first highlighted fragment of the name substring field is copied to
                // nameSubstring; any further fragments stay only in the highlighted fields map.
                final List<String> nameSubstring = highlightedFields.get(CommonSearchFields.NAME_SUBSTRING.getFieldName());
                if (!CollectionUtil.isEmpty(nameSubstring)) {
                    document.setNameSubstring(nameSubstring.get(0));
                }
            }
        }
    }

    /**
     * Subclass hook that runs the suggest query. useLTRReRank has already been decided by suggest.
     */
    @Nonnull
    protected abstract QueryResponse querySuggestedElements(@Nullable final String searchString,
                                                            @Nullable final SearchContextModel searchContext,
                                                            @Nonnull final ImmutableSet<? extends FilterType> filterTypes,
                                                            @Nullable final SortType sortType,
                                                            @Nullable final Collection<SubFilter> additionalFilter,
                                                            final int offset, final int numberOfResults, final boolean useLTRReRank,
                                                            @Nonnull SearchAuthorizationCheckContext authorizationContext);

    /**
     * Subclass hook that turns result beans into suggest models; getPotentialMatchesBySubFilter
     * also uses it for profile hits.
     */
    @Nonnull
    protected abstract ImmutableList<SuggestModel<?, ?>> getSuggestModels(final Collection<CommonSearchResultModel> documents,
            AuthorizationCheckContextWithUserId authCtx);

    // -------------------------------- Profile getPotential Authors/Reviewers ---------------------------------------------------------

    @Override
    public ListAndCount<PersonSuggest> getPotentialReviewersForEntityByReviewStage(final EntityId entityId, final int reviewStage,
                                                                                   final int offset, final int numberOfResults,
                                                                                   final SearchAuthorizationCheckContext authorizationContext) {
        // Chooses how to find reviewers. If the entity type's reviewer config defines roles for
        // this stage, the filter comes from those roles; otherwise it covers everyone who may
        // perform ENTITY_BECOME_VERSION_REVIEWER on the entity.
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final EntityVersionReviewerConfig reviewerConfig = _entityConfigService
                .getVersionReleaseReviewerConfig(entity.getType());
        // if predefined reviewer roles are defined for this stage
        SubFilter reviewerOrFilter;
        // Either branch may return null, and the profile search below then runs without an
        // additional sub-filter.
        if (reviewerConfig.hasPredefinedReviewerRolesForStage(reviewStage)) {
            reviewerOrFilter = getSubFilterForReviewStageRoles(entityId, reviewStage);
        } else {
            reviewerOrFilter = getSubFilterForStaticEntityAction(entityId,
                    StaticEntityAction.ENTITY_BECOME_VERSION_REVIEWER);
        }
        return getPotentialMatchesBySubFilter(reviewerOrFilter, offset, numberOfResults, authorizationContext);
    }

    /**
     * Author candidates are everyone who may perform ENTITY_BECOME_VERSION_AUTHOR on the entity,
     * found through the same role-to-filter path as reviewers.
     */
    @Override
    public ListAndCount<PersonSuggest> getPotentialAuthorsForEntity(final EntityId entityId, final int offset, final int numberOfResults,
            final SearchAuthorizationCheckContext authorizationContext) {
        final SubFilter orFilter = getSubFilterForStaticEntityAction(entityId,
                StaticEntityAction.ENTITY_BECOME_VERSION_AUTHOR);
        return getPotentialMatchesBySubFilter(orFilter, offset, numberOfResults, authorizationContext);
    }

    /**
     * Builds a suggest result list of the profiles who match the given subfilter
     */
    @Nonnull
    private ListAndCount<PersonSuggest> getPotentialMatchesBySubFilter(@Nullable final SubFilter orSubFilter, final int offset,
            final int numberOfResults,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
        // A null filter becomes a null list rather than a list holding null, so jucoSearch gets no
        // additional filter at all.
        final ArrayList<SubFilter> additionalFilter = orSubFilter != null ? Lists.newArrayList(orSubFilter) : null;

        // Profiles only, alphabetical, without facets and with learn-to-rank off, so each call is
        // a plain paged lookup.
        final SearchResult<CommonSearchResultModel> searchResult = jucoSearch(null,
                ImmutableSet.of(StaticFilterType.PROFILES), SortType.ALPHABETICAL, null, additionalFilter,
                StaticSearchFacetParameters.NO_FACETS, offset,
                numberOfResults, authorizationContext,
                false, null, LTRParams.ltrDisabled());
        // Suggest models that are not persons map to null through PERSON_SUGGEST and are dropped.
        // The returned list can therefore be shorter than the page.
        final ImmutableList<SuggestModel<?, ?>> suggestModels = getSuggestModels(searchResult.getResults(), authorizationContext);

        final ImmutableList<PersonSuggest> suggestions = ImmutableList
                .copyOf(Iterables.filter(Lists.transform(suggestModels, SuggestModel.PERSON_SUGGEST), Predicates.notNull()));

        // The count is the total number of profile matches from the search, not the size of the
        // filtered list. Only this page is re-sorted by name.
        return new ListAndCount<>(searchResult.getNumberOfResults(), SuggestModel.SUGGEST_NAME_ORDERING.sortedCopy(suggestions));
    }

    /**
     * Turns the roles an action needs on an entity into a sub-filter for people who hold them. It
     * returns null when no filter results, the single filter when there is one, and an OrSubFilter
     * otherwise. Example: if ENTITY_MEMBER and CO_ADMIN are needed, the result is an OrSubFilter
     * of a member filter and a co-admin filter, plus a person-role filter when static roles also
     * apply.
     */
    @Override
    public SubFilter getSubFilterForStaticEntityAction(final EntityId entityId, final Action staticAction) {
        final ImmutableSet<Action> actions = ImmutableSet.of(staticAction);
        final PersonIndependentAuthorizationContext authorizationContext = _authorizationContextProvider
                .getPersonIndependentAuthorizationContext();

        // The authorization answer is keyed by entity id; an entity missing from it is treated as
        // needing no roles.
        final ImmutableSetMultimap<Action, Role> neededRoles = MoreObjects
                .firstNonNull(authorizationContext.neededRolesForActions(ImmutableSetMultimap.of(entityId, staticAction)).get(entityId),
                        ImmutableSetMultimap.of());

        // Get them as filter queries
        final ImmutableSet.Builder<Role> roleSet = ImmutableSet.builder();
        // Only the roles are kept; which action required them no longer matters, since a single
        // action was asked for.
        roleSet.addAll(neededRoles.values());
        // getSubFilterForRoles returns a fresh mutable set, so the static-role filter can be added
        // to it below.
        final Set<SubFilter> subFilter = getSubFilterForRoles(entityId, roleSet.build());

        // Explicit check not for the logged in role because this is counted as static role below
        if (!neededRoles.containsValue(StaticPredefinedRole.LOGGED_IN)) {
            // Get the needed static roles
            final ImmutableSet<Role> staticRoles = RolesSearchServiceImpl.getStaticRoles(neededRoles, actions);
            // When LOGGED_IN is among the needed roles, neither the role filters nor this
            // static-role filter are added, and the method returns null.
            if (!staticRoles.isEmpty()) {
                // Add the static roles subFilter
                subFilter.add(new PersonRoleSubFilter(AuthorityUtil.names(staticRoles)));
            }
        }

        // The size is exactly one in the second branch, so findFirst always finds a value there.
        if (!subFilter.isEmpty()) {
            return subFilter.size() > 1
                    ? new OrSubFilter(subFilter)
                    : subFilter.stream().findFirst().get();
        } else {
            return null;
        }
    }



    /**
     *
     * @param entityId
     * @param neededRoles is not modified
     * @return Set of SubFilter for the neededRoles. Not null.
     */
    @Nonnull
    private Set<SubFilter> getSubFilterForRoles(@Nonnull final EntityId entityId, @Nonnull final ImmutableSet<Role> neededRoles) {
        // Maps predefined entity roles to structural filters. Member and parent roles become
        // membership filters, admin of parent becomes an inherited-admin filter, and either
        // co-admin role becomes one co-admin filter. Other roles are ignored here.
        final Set<SubFilter> subFilter = Sets.newHashSet();
        // use filter query instead of role query if user needs someRoles and not LOGGED_IN
        if (!neededRoles.contains(StaticPredefinedRole.LOGGED_IN)) {
            if (neededRoles.contains(StaticPredefinedRole.ENTITY_MEMBER)) {
                subFilter.add(new EntityMemberSubFilter(ImmutableSet.of(entityId)));
            }
            if (neededRoles.contains(StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT)) {
                subFilter.add(new InheritMemberSubFilter(entityId));
            }
            if (neededRoles.contains(StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT)) {
                subFilter.add(new InheritAdminSubFilter(entityId));
            }
            // Both co-admin roles produce the same filter, so having both still yields one
            // CoadminSubFilter.
            if (neededRoles.contains(StaticPredefinedRole.CO_ADMIN) || neededRoles.contains(StaticPredefinedRole.ENTITY_CO_ADMIN)) {
                subFilter.add(new CoadminSubFilter(entityId));
            }
        }
        return subFilter;
    }

    /**
     * Builds the reviewer filter for one stage from the roles configured for it. It combines the
     * structural filters for predefined roles with a name-based person-role filter for all other
     * roles, and returns null when neither applies.
     */
    @Override
    public SubFilter getSubFilterForReviewStageRoles(final EntityId entityId, final int stageIndex) {
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final EntityVersionReviewerConfig reviewerConfig = _entityConfigService
                .getVersionReleaseReviewerConfig(entity.getType());
        // get roles for given stage
        final ImmutableSet<Role> rolesForStage = reviewerConfig.getReviewers().get(stageIndex);
        // The same role-to-filter mapping is used as for static actions, so LOGGED_IN here also
        // suppresses every structural filter.
        final Set<SubFilter> subFilter = getSubFilterForRoles(entityId, rolesForStage);

        // Roles that are StaticRole instances are left out of the name filter; the predefined ones
        // among them are covered above by getSubFilterForRoles.
        final Iterable<Role> filteredRoles = Iterables.filter(rolesForStage,
                Predicates.not(Predicates.instanceOf(StaticRole.class)));
        if (!Iterables.isEmpty(filteredRoles)) {
            subFilter.add(new PersonRoleSubFilter(AuthorityUtil.names(filteredRoles)));
        }
        // Unlike getSubFilterForStaticEntityAction, a single filter is still wrapped in an
        // OrSubFilter here.
        return !subFilter.isEmpty() ? new OrSubFilter(subFilter) : null;
    }

    /**
     * Adds one Solr filter query per sub-filter. Solr intersects filter queries, so all
     * sub-filters must hold at once. A null or empty list adds nothing.
     */
    protected void appendSubFilterQuery(@Nonnull final SolrQuery query, @Nullable final Iterable<? extends SubFilter> subfilterList) {
        if (subfilterList == null || !subfilterList.iterator().hasNext()) {
            return;
        }
        // The visitor is built once per call with the searchable dynamic attributes, so
        // sub-filters on those attributes can be turned into criteria.
        final SubFilterToSearchCriterionVisitor subfilterToSearchCriterionVisitor = new SubFilterToSearchCriterionVisitor(
                _entityConfigService.getSearchableDynamicAttributes());
        for (final SubFilter subfilter : subfilterList) {
            final Criterion filter = subfilter.accept(subfilterToSearchCriterionVisitor);
            // A sub-filter that yields no criterion is skipped and adds no filter query.
            if (filter != null) {
                final FilterQueryCriteria filterQueryCriteria = new FilterQueryCriteria(filter);

                // Tags become Solr's tag local parameter, which lets a facet exclude this filter
                // query by name when computing its counts.
                final ImmutableList<String> tags = FilterTagResolver.INSTANCE.getSubFilterTags(subfilter);
                if (!CollectionUtil.isEmpty(tags)) {
                    filterQueryCriteria.addLocalParam(new LocalParam("tag", tags));
                }
                query.addFilterQuery(filterQueryCriteria.toSolrQuery());
            }
        }
    }

    /**
     * Narrows the requested filter types to those the user may see. Example: a request for ALL
     * returns every allowed type except ALL; a request for PROFILES and a type the user may not
     * see returns only PROFILES.
     */
    @Nonnull
    protected Set<? extends FilterType> getAvailableFilterTypes(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull Set<? extends FilterType> filterTypes,
            final boolean isNavigatorSearch, @Nullable final EntityType navigatorRootEntityType) {
        final Set<? extends FilterType> allowedFilterTypes = getAllowedFilterTypes(authCtx, isNavigatorSearch, navigatorRootEntityType);
        // Both branches return Guava set views backed by their inputs rather than copies.
        if (filterTypes.contains(StaticFilterType.ALL)) {
            // if 'ALL' is selected, all ordered types are selected
            return Sets.filter(allowedFilterTypes, Predicates.not(Predicates.equalTo(StaticFilterType.ALL)));
        } else {
            // filter selected types to avoid showing 0 count or not accessible types at facets results later
            return Sets.intersection(filterTypes, allowedFilterTypes);
        }
    }

    /**
     * Starts from the user's ordered filter types; for a navigator search with a root type, only
     * the types in that root's hierarchy remain.
     */
    @Override
    public Set<? extends FilterType> getAllowedFilterTypes(final AuthorizationCheckContextWithUserId authCtx,
                                                           final boolean isNavigatorSearch,
                                                           @Nullable final EntityType navigatorRootEntityType) {
        // This set is ordered; Sets.intersection keeps the iteration order of its first argument,
        // so the configured order survives the narrowing below.
        Set<FilterType> allowedFilterTypes = _filterConfiguration.getOrderedFilterTypes(authCtx);
        // A navigator search without a root type is not narrowed.
        if (isNavigatorSearch && navigatorRootEntityType != null) {
            final ImmutableSet<FilterType> hierarchyFilterTypes = _entityConfigService.getHierarchyFilterTypes(navigatorRootEntityType);
            allowedFilterTypes = Sets.intersection(allowedFilterTypes, hierarchyFilterTypes);
        }
        return allowedFilterTypes;
    }

    /**
     * Collects the static facets plus the dynamic facets of the selected types and keeps those
     * that apply. A specific selection keeps facets that apply to at least one selected type; an
     * empty selection or one that contains ALL keeps facets that apply without a filter type.
     */
    @Nonnull
    protected ImmutableSet<SearchFacet> getSearchFacetsForFilter(@Nonnull final Set<? extends FilterType> selectedFilter,
                                                                 @Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
        final ImmutableSet.Builder<SearchFacet> builder = ImmutableSet.builder();
        // The candidates are all static facets followed by the dynamic ones. The builder drops
        // duplicates and keeps first-seen order.
        for (final SearchFacet facet : Iterables.concat(Arrays.asList(StaticSearchFacet.values()),
                getDynamicSearchFacets(selectedFilter))) {
            // The test is the whole condition, non-empty and without ALL, and it chooses which
            // facet predicate is applied.
            final boolean applyForSelectedFilterType = !selectedFilter.isEmpty() && !selectedFilter.contains(StaticFilterType.ALL)
                    ? Iterables.any(selectedFilter, facet.applyForFilterType(searchConfigurationProvider))
                    : facet.applyWithoutFilterType(searchConfigurationProvider);
            if (applyForSelectedFilterType) {
                builder.add(facet);
            }
        }
        return builder.build();
    }

    /**
     * The context's profile takes precedence over the current user. The result is null only when
     * the context has no profile and no current user is given.
     */
    @CheckForNull
    private static PersonId getContextPersonId(@Nullable final SearchContextModel context, @Nullable final PersonId currentUserId) {
        final ProfileId profileId = context != null ? context.getContextProfileId() : null;
        return profileId != null
                ? profileId.asPersonId()
                : currentUserId;
    }

    /**
     * Asks each search context for a facet tied to the context entity and person; contexts for
     * which the function gives null are left out.
     */
    @Nonnull
    protected static ImmutableSet<SearchFacet> getSearchContextSearchFacets(@Nullable final SearchContextModel selectedSearchContext,
            @Nullable final PersonId currentUserId) {
        final EntityId entityId = selectedSearchContext != null ? selectedSearchContext.getContextEntityId() : null;
        final PersonId contextPersonId = getContextPersonId(selectedSearchContext, currentUserId);
        // Iterates all SearchContext values in declaration order, so the returned set keeps that
        // order.
        return FluentIterable.from(Arrays.asList(SearchContext.values()))
                .transform(SearchContextFacet.forContextFunction(entityId, contextPersonId))
                .filter(Predicates.notNull())
                .toSet();
    }

    /**
     * Filter-type facets are limited to the context person only in a "my content" context;
     * otherwise they are built with no user restriction.
     */
    @Nonnull
    protected ImmutableSet<SearchFacet> getFilterTypeSearchFacets(@Nonnull final ImmutableSet<FilterType> availableFilterTypes,
            @Nullable final SearchContextModel selectedSearchContext, @Nullable final PersonId currentUserId) {
        final PersonId contextPersonId = getContextPersonId(selectedSearchContext, currentUserId);
        // A null context counts as not being a "my content" context.
        final boolean isMyContext = selectedSearchContext != null && selectedSearchContext.getSelectedContext().isMyContentContext();
        return toSearchFacets(availableFilterTypes, isMyContext ? contextPersonId : null);
    }

    /**
     * Each selected type contributes its own dynamic facets; the set drops duplicates among them.
     */
    @Nonnull
    protected ImmutableSet<SearchFacet> getDynamicSearchFacets(@Nonnull final Set<? extends FilterType> selectedFilter) {
        return FluentIterable.from(selectedFilter)
                .transformAndConcat(_filterTypeToSearchFacetVisitor).toSet();
    }

    /**
     * Instance field built at construction. It reads the injected services only when invoked,
     * through the enclosing instance, so injection after construction is still seen.
     */
    private final FilterTypeVisitor.FilterTypeVisitorFunction<ImmutableSet<? extends SearchFacet>> _filterTypeToSearchFacetVisitor = //
            new FilterTypeVisitor.FilterTypeVisitorFunction<ImmutableSet<? extends SearchFacet>>() {

                // Filter types with no dynamic facets contribute nothing.
                @Override
                public ImmutableSet<? extends SearchFacet> visitDefault() {
                    return ImmutableSet.of();
                }

                // One facet for each facettable dynamic attribute of the type, plus a status facet
                // when the type's configuration turns the status filter on.
                @Override
                public ImmutableSet<SearchFacet> visitEntity(final EntityType entityType) {
                    final ImmutableSet.Builder<SearchFacet> result = ImmutableSet.builder();
                    for (final DynamicAttributeConfig dynamicEntityAttributeConfig : _entityConfigService
                            .getFacettableDynamicAttributesForType(entityType)) {
                        result.add(new EntityDynamicAttributeSearchFacet(dynamicEntityAttributeConfig.getId(), entityType));
                    }
                    if (_entityConfigService.showEntityStatusSearchFilter(entityType)) {
                        result.add(new EntityStatusSearchFacet(entityType));
                    }
                    return result.build();
                }

                // Adds one facet for each profile attribute whose configuration
                // ProfileAttributeSearchType marks as facetable, named by the attribute name.
                @Override
                public ImmutableSet<SearchFacet> visitProfiles() {
                    final ImmutableSet.Builder<SearchFacet> builder = ImmutableSet.builder();
                    final ImmutableCollection<ProfileAttributeConfiguration> allAttributeConfigurations = _profileReadDataService
                            .getAttributesConfiguration().getAllAttributeConfigurations();
                    for (final ProfileAttributeConfiguration pac : allAttributeConfigurations) {
                        if (ProfileAttributeSearchType.isFacetable(pac)) {
                            builder.add(new ProfileAttributeSearchFacet(pac.getName()));
                        }
                    }
                    return builder.build();
                }
            };

    /**
     * Entity types whose duration option is OFF get one facet. Every other entity type gets a PAST
     * and a FUTURE facet, which getFilterCount later joins again under the same filter type.
     * Example: one entity type with OFF, one without, and PROFILES give 1 + 2 + 1 = 4 facets.
     */
    @Nonnull
    protected ImmutableSet<SearchFacet> toSearchFacets(@Nonnull final Set<FilterType> filterTypes,
            @Nullable final PersonId restrictedMyContextUser) {
        return FluentIterable.from(filterTypes)
                .transformAndConcat(new NullPermeableFunction<FilterType, Iterable<SearchFacet>>() {

                    @Override
                    protected Iterable<SearchFacet> applySafe(final FilterType input) {
                        // Each facet carries restrictedMyContextUser, which is null outside a "my
                        // content" context.
                        if (input instanceof EntityFilterType) {
                            final EntityFilterType filterType = (EntityFilterType) input;
                            final EntityType entityType = filterType.getType();
                            final EntityDurationTimeOption edto = _entityConfigService.getDurationTimeOption(entityType);
                            // Comparing from the OFF constant means a null duration option counts
                            // as not OFF and produces the PAST and FUTURE pair.
                            if (EntityDurationTimeOption.OFF.equals(edto)) {
                                return ImmutableList
                                        .of(new EntityFilterTypeSearchFacet(filterType, restrictedMyContextUser));
                            } else {
                                return ImmutableList.of(
                                        new EntityFilterTypeSearchFacet(filterType, restrictedMyContextUser, FilterTypeCountType.PAST),
                                        new EntityFilterTypeSearchFacet(filterType, restrictedMyContextUser, FilterTypeCountType.FUTURE));
                            }
                        }
                        // Non-entity filter types get one common facet.
                        return ImmutableList.of(new CommonFilterTypeSearchFacet(input, restrictedMyContextUser));
                    }
                })
                .filter(Predicates.notNull())
                .toSet();
    }

    /**
     * Publishes a feedback event for a result the user acted on, for logged-in users under
     * relevance sort only; all other requests return quietly.
     */
    @Override
    public void trackFeedback(final String searchTrackingId, final String searchResultId,
            final SearchTrackingAction action, final SortType sortType,
            final SearchAuthorizationCheckContext authContext) {
        if (authContext.getUserId() == null || sortType != SortType.RELEVANCE) {
            // no tracking requested
            return;
        }

        // Search events are published through trackSearchLtr during search, so a feedback call
        // carrying the search action is logged and dropped.
        if (action == SearchTrackingAction.USER_PERFORM_SEARCH) {
            LOG.warn("Ignoring search feedback tracking info for action " + SearchTrackingAction.USER_PERFORM_SEARCH);
            return;
        }

        // The timestamp is taken when the feedback arrives, not when the search ran.
        _searchLtrTrackingPublisher.trackFeedback(
                new SearchLtrFeedbackTrackingInfo(new DateTime(), searchTrackingId, searchResultId, action));
    }

    /**
     * Failures are only logged and never reach the caller.
     */
    @Override
    public void optimizeIndex() {
        try {
            LOG.info("triggering index optimization");
            // In SolrJ the two flags are waitFlush and waitSearcher; with both false the call
            // returns without waiting for the optimized index to be flushed or searchable.
            _writeSolrServer.optimize(false, false);
        } catch (SolrServerException | IOException e) {
            LOG.error("error when trying to optimize solr index", e);
        }
    }

    /**
     * Loads person teasers with full names for facet values that refer to people.
     */
    @Autowired
    private ProfileTeaserService _profileTeaserService;

    /**
     * Supplies the profile attribute configurations from which the visitor builds profile facets.
     */
    @Autowired
    private ProfileReadDataService _profileReadDataService;

    /**
     * Every query in this class goes through this client, via executeQuery.
     */
    @Autowired
    @Qualifier("readSolrServer")
    private SolrClient _readSolrServer;

    /**
     * Provides the person-independent authorization context used to work out which roles an action
     * needs.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    /**
     * Receives both the search records from trackSearchLtr and the feedback events from
     * trackFeedback.
     */
    @Autowired
    private SearchLtrTrackingPublisher _searchLtrTrackingPublisher;

    /**
     * Supplies the user's roles that are stored with each search tracking record.
     */
    @Autowired
    private PersonRoleService _personRoleService;
}
