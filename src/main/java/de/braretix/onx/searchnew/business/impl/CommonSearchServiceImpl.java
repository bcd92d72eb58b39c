/*
 * Builds Solr queries for the combined search, for suggestions, for child-entity lookups and for
 * facet counts, and keeps the Solr index in step with loaded documents. Each read path starts from
 * a fresh SolrQuery and adds filter queries for search context, item type, sub-filters and
 * visibility by role and person. It can add a learn-to-rank field list and re-ranking, then runs
 * the query through executePagingQuery. Hits come back as CommonSearchResultModel beans, which a
 * by-type collector splits so that each injected handler can build badges or suggestions, after
 * which the original hit order is restored. Writes go through updateIndexOf, which adds loaded
 * documents, deletes ids that produced none, optionally commits and reports per-id failures at the
 * end.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityParentsServiceForTest;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.searchnew.business.ArticleSearchHandler;
import de.braretix.onx.searchnew.business.ChapterSearchHandler;
import de.braretix.onx.searchnew.business.ChatSearchHandler;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.CommonSearchTestService;
import de.braretix.onx.searchnew.business.DriveDocumentSearchHandler;
import de.braretix.onx.searchnew.business.EntitySearchHandler;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.PersonSearchHandler;
import de.braretix.onx.searchnew.business.SearchDataService;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.WikiSearchHandler;
import de.braretix.onx.searchnew.business.WorkstreamSearchHandler;
import de.braretix.onx.searchnew.business.criteria.AndExpression;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.FilterQueryCriteria;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.LocalParamCriterion;
import de.braretix.onx.searchnew.business.criteria.OrExpression;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.data.IsFullIndexable;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.CustomSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.DelegatingSearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.InvalidSearchFieldException;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.searchnew.shared.model.SupportsSuggestFilterTypeVisitor;
import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.DynamicSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.SearchTermModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonSearchServiceImpl extends AbstractSearchService implements CommonSearchTestService,
		EntityParentsServiceForTest {
	private static final Logger LOG = LoggerFactory.getLogger(CommonSearchServiceImpl.class);

	/**
	 * Empty sub-filter list that the entity-type overload of
	 * getVisibleChildrenCountsMappedByEntityId passes along, so that path hands no sub-filters to
	 * appendSubFilterQuery.
	 */
	private static final ImmutableList<SubFilter> NO_SUB_FILTER = ImmutableList.of();
	/**
	 * Facet limit for parent-id suggestions in queryParentIdFacet. It starts at 100 and can be
	 * replaced through setSuggestFacetCount, which changes it for every later call on this shared
	 * service instance.
	 */
	private int _suggestFacetCount = 100;

	@Autowired
	private PersonSearchHandler _personSearchHandler;
	@Autowired
	private EntitySearchHandler _entitySearchHandler;
	@Autowired
	private WorkstreamSearchHandler _workstreamSearchHandler;
	@Autowired
	private NewsPostSearchHandler _newsPostSearchHandler;
	@Autowired
	private NewsChannelSearchHandler _newsChannelSearchHandler;
	@Autowired
	private ChatSearchHandler _chatSearchHandler;
	@Autowired
	private DriveDocumentSearchHandler _driveDocumentSearchHandler;
	@Autowired
	private AuthorizationContextProvider _authorizationContextProvider;
	@Autowired
	private ProfileReadDataService _profileReadDataService;
	@Autowired
	private SearchDataService _searchDataService;
	@Autowired
	private LearnToRankService _learnToRankService;
	@Autowired
	private WikiSearchHandler _wikiSearchHandler;
	@Autowired
	private ChapterSearchHandler _chapterSearchHandler;
	@Autowired
	private ArticleSearchHandler _articleSearchHandler;

	/**
	 * Restricts hits to documents the caller may see: a document passes when its visible_for_roles
	 * field matches any of the caller's static roles, or when its visible_for_persons field holds
	 * the caller's person id.
	 */
	private void appendVisibilitiesFilter(@Nonnull SolrQuery query,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		// The roles and the person id are sent as separate request parameters and read back
		// through $jucoRoles and $jucoPersonIds in the nested queries, so their values are never
		// spliced into the filter string itself. The nested edismax still parses them, so each role
		// is escaped: role names such as "tenant:<uuid>" would otherwise read as field queries.
		query.add("jucoRoles",
				Joiner.on(" ").skipNulls().join(FluentIterable.from(authorizationContext.getStaticUserRolesForSearchQuery())
						.transform(SolrQueryBuilder.ESCAPE_QUERY_CHARS)));
		final PersonId personId = authorizationContext.getUserId();
		Criterion roleFQ = createVisibiltiyCriterion("visible_for_roles", "jucoRoles");
		query.add("jucoPersonIds", personId.toString());
		Criterion personFQ =
				createVisibiltiyCriterion("visible_for_persons", "jucoPersonIds");
		// The two nested clauses are joined with OR into a single filter query, so matching either
		// the role list or the person id is enough.
		query.addFilterQuery(Restrictions.or(roleFQ, personFQ).toSolrQuery());
	}

	/**
	 * Sets fl to all stored fields plus the score. When feature extraction is requested and a
	 * feature store is named, it appends a feature transformer carrying the external feature
	 * information, for example * score [features store=s efi.k="v"] for store s and efi {k: v}.
	 */
	private void appendFieldList(@Nonnull SolrQuery query,
			@Nullable String searchString,
			@Nullable String featureStoreName,
			boolean extractLTRFeatures,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		StringBuilder ltrFeaturesBuilder = new StringBuilder();
		PersonId userId = authorizationContext.getUserId();
		if (extractLTRFeatures && featureStoreName != null) {
			// The search string is escaped before the external feature information is requested;
			// if the escaping yields null, firstNonNull replaces it with the empty string.
			ImmutableMap<String, String> efi =
					_learnToRankService.getExternalFeatureInformation(
							userId,
							MoreObjects.firstNonNull(SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(searchString), ""));

			ltrFeaturesBuilder
					.append(" [features store=")
					.append(featureStoreName);
			for (Map.Entry<String, String> e : efi.entrySet()) {
				ltrFeaturesBuilder.append(" efi.").append(e.getKey()).append("=\"").append(e.getValue()).append("\"");
			}
			ltrFeaturesBuilder.append("]");
		}
		// The feature part begins with a space, so an empty builder leaves fl as exactly * score.
		query.add("fl", "* score" + ltrFeaturesBuilder);
	}

	/**
	 * Adds an rq parameter that re-ranks the top hits with the named learn-to-rank model, using
	 * the same kind of efi values as appendFieldList. For example, model m with a configured
	 * re-rank count of 50 gives {!ltr model="m" reRankDocs=50 efi.k="v"}.
	 */
	private void appendLTRRerankQuery(
			@Nonnull SolrQuery query,
			@Nullable String searchString,
			@Nullable String modelName,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		PersonId userId = authorizationContext.getUserId();
		// A null model name leaves the query without re-ranking, so callers can pass the
		// configured name without checking it.
		if (modelName == null) {
			return;
		}
		ImmutableMap<String, String> efi =
				_learnToRankService.getExternalFeatureInformation(
						userId,
						MoreObjects.firstNonNull(SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(searchString), ""));
		StringBuilder rqParams = new StringBuilder();
		rqParams.append("{!ltr model=\"").append(modelName).append("\"")
				.append(" reRankDocs=").append(_settings.getLearnToRankReRankDocCount());
		for (Map.Entry<String, String> e : efi.entrySet()) {
			rqParams.append(" efi.").append(e.getKey()).append("=\"").append(e.getValue()).append("\"");
		}
		rqParams.append("}");
		query.add("rq", rqParams.toString());
	}

	/**
	 * Builds a _query_ criterion that runs a nested edismax over one visibility field, reading its
	 * input through a $ reference to the named request parameter instead of an inline value. With
	 * q.op=OR and mm=1, a single matching whitespace-separated value, such as one role out of
	 * several, is enough.
	 */
	private Criterion createVisibiltiyCriterion(@Nonnull String visibiltityField, @Nonnull String valueParam) {
		final LocalParamCriterion localParamCriterion = new LocalParamCriterion("edismax", "$" + valueParam, true);
		localParamCriterion.addLocalParam(new LocalParam("q.op", "OR"));
		localParamCriterion.addLocalParam(new LocalParam("qf", visibiltityField));
		localParamCriterion.addLocalParam(new LocalParam("mm", "1"));
		return Restrictions.eq("_query_", "\"" + localParamCriterion.toSolrQuery() + "\"");
	}

	/**
	 * Adds a filter query that limits the type field to the selected filter types. When
	 * SolrQueryBuilder returns no criteria for the selection, the query gets no type restriction.
	 */
	protected static void appendFilterTypeFilter(
			@Nonnull SolrQuery params,
			@Nullable Iterable<? extends FilterType> selectedFilter) {
		FilterQueryCriteria filterTypeFilterQuery =
				SolrQueryBuilder.createFilterTypeFilterQuery(selectedFilter, "type");
		if (filterTypeFilterQuery != null) {
			params.addFilterQuery(filterTypeFilterQuery.toSolrQuery());
		}
	}

	/**
	 * A null sort type adds no sort parameter, which leaves ordering to the request handler.
	 */
	protected void appendSortCriteria(@Nonnull SolrQuery query, @Nullable SortType sortType) {
		if (sortType != null) {
			query.add("sort", sortType.getSortCriteria());
		}
	}

	/**
	 * Runs the main search. It returns an empty result for a subscription context aimed at another
	 * user's profile, validates fielded terms and sets the query and highlight fields. It then
	 * adds context, sub-filter, type, visibility, field-list and optional re-rank settings,
	 * registers facets on the same query object, and executes one paged request.
	 */
	@Override
	protected SearchResult<CommonSearchResultModel> jucoSearch(
			String searchString,
			Set<? extends FilterType> selectedFilter,
			SortType sortType,
			SearchContextModel searchContext,
			Iterable<? extends SubFilter> additionalFilter,
			SearchFacetParameters searchFacetParameters,
			int offset,
			final int numberOfResults,
			SearchAuthorizationCheckContext authorizationContext,
			boolean isNavigatorSearch,
			EntityType navigatorRootEntityType,
			LTRParams ltrParams) {
		if (checkContextInvalid(searchContext, authorizationContext)) {
			return SearchResult.empty();
		}
		// Slashes become spaces first, so the field check, the query and the efi values all see
		// the rewritten string.
		String escapedSearchString = escapeRegExSearchString(searchString);

		// Throws InvalidSearchFieldException when a fielded term names a field the caller may not
		// search; no query has been built at this point.
		checkSearchString(escapedSearchString, authorizationContext);
		//prepare query
		SolrQuery query = new SolrQuery();

		// Only a non-blank string sets q, qf and the highlight fields; a blank string leaves q
		// unset and turns highlighting off.
		if (!StringUtils.isBlank(escapedSearchString)) {
			setHighlightedAndQueryFields(escapedSearchString, query, authorizationContext);
			query.setQuery(escapedSearchString);
		} else {
			query.setHighlight(false);
		}

		query.setRequestHandler("jucoSearch");

		appendSortCriteria(query, sortType);
		appendSearchContextFilter(query, searchContext, authorizationContext);

		// Selected types are narrowed to those the caller may use, taking navigator mode and the
		// navigator root entity type into account.
		Set<? extends FilterType> availableSelectedFilter =
				getAvailableFilterTypes(authorizationContext, selectedFilter, isNavigatorSearch,
						navigatorRootEntityType);
		// if the selected filter type are not empty then only return empty list and result count if all types are not available
		if (availableSelectedFilter.isEmpty() && !selectedFilter.isEmpty()) {
			return SearchResult.empty();
		}

		appendSubFilterQuery(query, additionalFilter);
		appendFilterTypeFilter(query, availableSelectedFilter);
		appendVisibilitiesFilter(query, authorizationContext);
		// The field list gets the escaped string, so the efi values are built from the rewritten
		// input.
		appendFieldList(
				query,
				escapedSearchString,
				ltrParams.getFeatureStoreName(),
				ltrParams.isExtractLTRFeatures(),
				authorizationContext);

		// Re-ranking uses the model store name from the learn-to-rank configuration; if that name
		// is null, appendLTRRerankQuery adds nothing.
		if (ltrParams.isUseLTRReRank()) {
			String modelName = _ltrSearchConfiguration.getJustSearchModelStoreName();
			appendLTRRerankQuery(query, escapedSearchString, modelName, authorizationContext);
		}

		// The facet parameters decide which facets are added to the query. The returned set is
		// kept so toSearchResult can read the matching counts, and each call wraps the shared
		// configuration provider in a new DelegatingSearchConfigurationProvider.
		final ImmutableSet<SearchFacet> searchFacets =
				addFacets(
						query,
						searchFacetParameters,
						searchContext,
						additionalFilter,
						availableSelectedFilter,
						authorizationContext,
						isNavigatorSearch,
						getAllowedFilterTypes(authorizationContext, isNavigatorSearch, navigatorRootEntityType),
						new DelegatingSearchConfigurationProvider(_searchConfigurationProvider));

		//execute
		return toSearchResult(
				executePagingQuery(query, offset, numberOfResults),
				true,
				searchFacets,
				additionalFilter,
				searchFacetParameters.accept(ExtractHighlightingSearchStringVisitor.INSTANCE),
				authorizationContext);
	}

	/**
	 * When the given searchString contains any search term which searches over a specific field, then this field must be searchable
	 */
	private void checkSearchString(@Nullable String searchString,
			@Nonnull SearchAuthorizationCheckContext authContext) throws InvalidSearchFieldException {
		// A blank string, or one for which the parser returns null, passes without any check.
		if (StringUtil.isBlank(searchString)) {
			return;
		}
		// The parser gets the searchable dynamic attribute configuration, the same input
		// setHighlightedAndQueryFields passes, so both methods see the same terms.
		final Collection<SearchTermModel> searchTerms =
				SearchTermParser.parseSearchTerm(searchString, _entityConfigService.getSearchableDynamicAttributes());
		if (searchTerms == null) {
			return;
		}
		// Only terms that name a field are checked: free-text terms map to a null field and are
		// dropped here, and if every term is free text the check ends.
		final FluentIterable<String> searchFields = FluentIterable.from(searchTerms)
				.transform(SearchTermModel.TO_SEARCH_FIELD)
				.filter(Predicates.notNull())
				.transform(SearchField.TO_FIELD_NAME);
		if (searchFields.isEmpty()) {
			return;
		}
		// The allowed set is the caller's visible search fields that pass FILTER_SEARCHABLE_FIELD,
		// compared by field name.
		final ImmutableSet<String> allowedSearchableFieldsByUser = FluentIterable.from(
				getVisibleSearchFieldForCurrentUser(authContext))
				.filter(SearchField.FILTER_SEARCHABLE_FIELD)
				.transform(SearchField.TO_FIELD_NAME)
				.toSet();
		// The first disallowed field aborts the whole search; for example, a term foo:bar with foo
		// missing from the allowed set throws InvalidSearchFieldException for foo.
		for (String searchField : searchFields) {
			if (!allowedSearchableFieldsByUser.contains(searchField)) {
				throw new InvalidSearchFieldException(searchField);
			}
		}
	}

	/**
	 * Dispatches on the kind of facet parameters (none, default, custom or facet-contains) through
	 * SearchFacetParametersToFacetsVisitor, which writes facet settings into the query as a side
	 * effect and returns the facets it added.
	 */
	@Nonnull
	private ImmutableSet<SearchFacet> addFacets(
			@Nonnull SolrQuery query,
			@Nonnull SearchFacetParameters searchFacetParameters,
			@Nullable SearchContextModel searchContext,
			@Nullable Iterable<? extends SubFilter> subfilter,
			@Nonnull Set<? extends FilterType> availableSelectedFilterTypes,
			@Nonnull AuthorizationCheckContextWithUserId authCtx,
			boolean isNavigatorSearch,
			@Nullable Set<? extends FilterType> navigatorAllowedFilterTypes,
			@Nonnull SearchConfigurationProvider searchConfigurationProvider) {
		return searchFacetParameters.accept(
				new SearchFacetParametersToFacetsVisitor(availableSelectedFilterTypes, query, subfilter, authCtx, searchContext,
						searchConfigurationProvider, isNavigatorSearch, navigatorAllowedFilterTypes));
	}

	/**
	 * Collects the search fields the caller may see: the static common fields, multi-wiki fields
	 * derived from the caller's roles, one field per searchable dynamic entity attribute together
	 * with its entity type, and one field per profile attribute marked searchable. The list is
	 * rebuilt on every call.
	 */
	@Nonnull
	private ImmutableList<SearchField> getVisibleSearchFieldForCurrentUser(@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		ImmutableList.Builder<SearchField> result = ImmutableList.builder();
		result.add(CommonSearchFields.values());
		result.addAll(MultiWikiSearchFieldModel.createMultiwikiSearchFields(authorizationContext.getStaticUserRolesForSearchQuery()));
		ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableEntityAttributes =
				_entityConfigService.getSearchableDynamicAttributes();
		// A null attribute multimap adds no dynamic entity fields.
		if (searchableEntityAttributes != null) {
			for (Map.Entry<EntityType, DynamicAttributeConfig> entityAttribute : searchableEntityAttributes
					.entries()) {
				result.add(new DynamicEntityAttributeSearchFieldModel(
						entityAttribute.getValue().getId(),
						entityAttribute.getKey()));
			}
		}

		ProfileAttributesConfiguration config =
				_profileReadDataService.getAttributesConfiguration();
		for (final ProfileAttributeConfiguration attribute : config.getAllAttributeConfigurations()) {
			if (ProfileAttributeSearchType.isSearchable(attribute)) {
				result.add(new DynamicSearchFieldModel(attribute.getName()));
			}
		}
		return result.build();
	}

	/**
	 * Fills qf with every visible query field in the form name^boost and marks for highlighting
	 * the fields the search actually touches. A term without a field stops the loop and turns on
	 * highlighting of all query fields; for name:x alone, only name and its substring field are
	 * highlighted.
	 */
	private void setHighlightedAndQueryFields(@Nonnull String searchQuery,
			@Nonnull SolrQuery query, @Nonnull SearchAuthorizationCheckContext authorizationContext) {
		Collection<SearchTermModel> searchTerms =
				SearchTermParser.parseSearchTerm(searchQuery, _entityConfigService.getSearchableDynamicAttributes());
		boolean searchOverAllFields = false;
		Set<String> searchFields = new HashSet<>();
		if (searchTerms != null) {
			for (SearchTermModel term : searchTerms) {
				SearchField fieldName = term.getFieldName();
				if (fieldName == null) {
					// a term without field searches all fields
					searchOverAllFields = true;
					break;
				} else {
					searchFields.add(fieldName.getFieldName());
					if (CommonSearchFields.NAME.equals(fieldName)) {
						// searching by name also covers the name substring field
						searchFields.add(CommonSearchFields.NAME_SUBSTRING.getFieldName());
					}
				}
			}
		}

		// qf always lists every visible query field whatever the terms name, so fielded terms
		// narrow only the highlighting here; after joining, two fields a and b with boosts 2 and 1
		// give a^2 b^1.
		ImmutableList.Builder<String> queryField = ImmutableList.builder();
		for (SearchField visibleSearchField : getVisibleSearchFieldForCurrentUser(authorizationContext)) {
			if (visibleSearchField.isQueryField()) {
				queryField.add(visibleSearchField.getFieldName() + '^' + visibleSearchField.getBoostFactor());
				if (searchOverAllFields || searchFields.contains(visibleSearchField.getFieldName())) {
					// highlight only the fields that are searched
					query.addHighlightField(visibleSearchField.getFieldName());
				}
			}
		}

		query.add("qf", Joiner.on(' ').join(queryField.build()));
	}

	/**
	 * Only the SUBSCRIPTION context can be invalid, and only when it targets a profile other than
	 * the caller's own; a null context or any other context is valid.
	 */
	private boolean checkContextInvalid(@Nullable SearchContextModel context,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		return (context != null) && context.getSelectedContext().equals(SearchContext.SUBSCRIPTION)
				&& !isContextProfileOwnProfile(context, authorizationContext);
	}

	/**
	 * A context without a profile id counts as the caller's own, so subscription and my-content
	 * searches default to the current user.
	 */
	private boolean isContextProfileOwnProfile(@Nonnull SearchContextModel context,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		ProfileId contextProfileId = context.getContextProfileId();
		return (contextProfileId == null) || contextProfileId.asPersonId().equals(authorizationContext.getUserId());
	}

	/**
	 * Turns the selected search context into a filter query. Each filter added here carries the
	 * tag context, which Solr's tag and ex local parameters let facet counting exclude. A null
	 * model and ENTIRE_PLATFORM add nothing.
	 */
	private void appendSearchContextFilter(@Nonnull SolrQuery query,
			@Nullable SearchContextModel searchContextModel,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		if (searchContextModel == null) {
			return;
		}
		final SearchContext selectedContext = searchContextModel.getSelectedContext();
		final String searchContextExcludeName = "context";
		switch (selectedContext) {
			case ENTIRE_PLATFORM:
				return;
			// ENTITY matches only direct children of the context entity through direct_parent_ids,
			// while ENTITY_AND_SUBENTITIES matches all descendants through parent_ids; neither
			// includes the context entity itself.
			case ENTITY:
				appendFilterForEntitiesWithParentField(query, searchContextModel.getContextEntityId(), true, false,
						searchContextExcludeName);
				return;
			case ENTITY_AND_SUBENTITIES:
				appendFilterForEntitiesWithParentField(query, searchContextModel.getContextEntityId(), false, false,
						searchContextExcludeName);
				return;
			// For the caller's own profile the my-content field is matched, for another person's
			// profile the user-content field, in both cases against that profile's person id.
			case MY_CONTENT:
				String fieldValue =
						isContextProfileOwnProfile(searchContextModel, authorizationContext) ? "my_content_person_ids"
								: "user_content_person_ids";
				appendFilterForMyContent(query, fieldValue, searchContextModel, authorizationContext,
						searchContextExcludeName);
				return;
			case ADMIN:
				appendFilterForMyContent(query, "admin_ids", searchContextModel, authorizationContext,
						searchContextExcludeName);
				return;
			case MEMBER:
				appendFilterForMyContent(query, "member_ids", searchContextModel, authorizationContext,
						searchContextExcludeName);
				return;
			// Second guard for subscriptions: a request for another user's subscriptions throws
			// PermissionDeniedException here instead of returning an empty result.
			case SUBSCRIPTION:
				if (checkContextInvalid(searchContextModel, authorizationContext)) {
					throw new PermissionDeniedException("You are not allowed to search subscriptions of another user.");
				}
				appendFilterForMyContent(query, "subscriber_ids", searchContextModel, authorizationContext,
						searchContextExcludeName);
				return;
			// A SearchContext value without a case here fails at query time with
			// UnsupportedOperationException.
			default:
				throw new UnsupportedOperationException("no behavior for " + selectedContext + " defined!");
		}
	}

	/**
	 * Adds one filter query that matches the given person field against the CompoundId search
	 * string of the context profile's person, or of the caller when the context names no profile.
	 * It writes through getParameterName, so it works on any ModifiableSolrParams.
	 */
	private void appendFilterForMyContent(@Nonnull ModifiableSolrParams params, @Nonnull String field,
			@Nonnull SearchContextModel searchContextModel,
			@Nonnull SearchAuthorizationCheckContext authorizationContext, @Nullable String searchContextExcludeName) {
		// get the personId
		ProfileId profileContextId = searchContextModel.getContextProfileId();
		PersonId personId =
				(profileContextId != null) ? profileContextId.asPersonId() : authorizationContext.getUserId();
		FilterQueryCriteria fq = new FilterQueryCriteria();
		if (searchContextExcludeName != null) {
			fq.addLocalParam(new LocalParam("tag", searchContextExcludeName));
		}

		fq.add(Restrictions.eq(field, CompoundId.of(personId).toSearchString()));
		params.add(fq.getParameterName(), fq.toSolrQuery());
	}

	/**
	 * Single-entity overload: a null entity becomes an empty set, which the set overload treats as
	 * no parent filter at all.
	 */
	private void appendFilterForEntitiesWithParentField(
			@Nonnull SolrQuery query,
			@Nullable EntityId selectedEntity,
			boolean returnDirectChildren,
			boolean includeSelectedEntityId,
			@Nullable String searchContextExcludeName) {
		appendFilterForEntitiesWithParentField(query,
				(selectedEntity != null) ? ImmutableSet.of(selectedEntity) : ImmutableSet.<EntityId>of(),
				returnDirectChildren,
				includeSelectedEntityId,
				searchContextExcludeName);
	}

	private void appendFilterForEntitiesWithParentField(
			@Nonnull SolrQuery query,
			@Nonnull Iterable<EntityId> entityIds,
			boolean returnDirectChildren,
			boolean includeSelectedEntityId,
			@Nullable String searchContextExcludeName) {
		// With no ids nothing is added, so the query is not limited to any parent; this also keeps
		// the precondition in createFilterForEntitiesWithParentField from failing.
		if (CollectionUtil.isEmpty(entityIds)) {
			return;
		}
		FilterQueryCriteria fq = createFilterForEntitiesWithParentField(entityIds, returnDirectChildren,
				includeSelectedEntityId, searchContextExcludeName);
		query.addFilterQuery(fq.toSolrQuery());
	}

	/**
	 * Builds one OR filter over all given entities: a document matches when its parent field holds
	 * one of them or, with includeSelectedEntityId set, when its id is one of them. For E1 and E2
	 * with the flag set, the OR has four clauses: parent E1, id E1, parent E2, id E2. Empty input
	 * throws IllegalArgumentException.
	 */
	@Nonnull
	private FilterQueryCriteria createFilterForEntitiesWithParentField(
			@Nonnull Iterable<EntityId> entityIds,
			boolean returnDirectChildren,
			boolean includeSelectedEntityId,
			@Nullable String searchContextExcludeName) {
		Preconditions.checkArgument(!CollectionUtil.isEmpty(entityIds), "Parameter entityIds must not be empty");

		final FilterQueryCriteria fq = new FilterQueryCriteria();
		if (searchContextExcludeName != null) {
			fq.addLocalParam(new LocalParam("tag", searchContextExcludeName));
		}
		final String parentIdFieldName =
				returnDirectChildren ? "direct_parent_ids"
						: "parent_ids";

		final OrExpression or = Restrictions.or();
		for (EntityId selectedEntity : entityIds) {
			or.add(Restrictions.eq(parentIdFieldName, selectedEntity.asString()));
			if (includeSelectedEntityId) {
				or.add(Restrictions.eq("id", selectedEntity.asString()));
			}
		}
		fq.add(or);

		return fq;
	}

	/**
	 * A null result becomes an empty one. Otherwise the total count, filter counts and facet
	 * counts are carried over, and the hit list is replaced by badge entries, which can be shorter
	 * when handlers build no badge for some hits.
	 */
	@Override
	protected SearchResult<FederatedSearchResultEntry> convert(SearchResult<CommonSearchResultModel> searchResult,
			SearchContextModel searchContextModel, boolean isNavigatorSearch,
			@Nullable EntityType navigatorRootEntityType, SearchAuthorizationCheckContext authorizationContext) {
		if (searchResult == null) {
			return SearchResult.empty();
		}
		ImmutableList<FederatedSearchResultEntry> results =
				createSearchResultBadges(searchResult.getResults(),
						searchContextModel, isNavigatorSearch, navigatorRootEntityType, authorizationContext);
		return new SearchResult<FederatedSearchResultEntry>(
				searchResult.getNumberOfResults(),
				results,
				searchResult.getFilterCount(),
				searchResult.getFacetCounts());
	}

	/**
	 * Federated results go through the same conversion as plain results.
	 */
	@Override
	protected SearchResult<FederatedSearchResultEntry> convertFederated(
			SearchResult<CommonSearchResultModel> searchResult,
			SearchContextModel searchContextModel, boolean isNavigatorSearch,
			@Nullable EntityType navigatorRootEntityType, SearchAuthorizationCheckContext authorizationContext) {
		return convert(searchResult, searchContextModel, isNavigatorSearch,
				navigatorRootEntityType, authorizationContext);
	}

	/**
	 * Groups hits by type, lets each type's handler build badges for its group, then walks the
	 * hits in their original order and looks each badge up by CompoundId. Hits of an unresolvable
	 * type, or without a badge from their handler, map to null and are dropped, so the ranking
	 * order is kept and the gaps close up.
	 */
	@Nonnull
	protected ImmutableList<FederatedSearchResultEntry> createSearchResultBadges(
			@Nullable Collection<CommonSearchResultModel> searchResult,
			@Nullable SearchContextModel searchContextModel,
			boolean isNavigatorSearch,
			@Nullable EntityType navigatorRootEntityType,
			@Nonnull SearchAuthorizationCheckContext authCtx) {
		if (CollectionUtil.isEmpty(searchResult)) {
			return ImmutableList.of();
		}
		final CommonSearchResultModelByTypeCollector collector = new CommonSearchResultModelByTypeCollector(searchResult);
		// All handlers feed one ImmutableMap builder, whose build() throws if two handlers return
		// the same CompoundId.
		final ImmutableMap.Builder<CompoundId, SearchResultBadgeModel<?, ?>> resultsBuilder = ImmutableMap.builder();
		resultsBuilder.putAll(
				_personSearchHandler.createSearchResultBadgeModel(collector._profiles, searchContextModel, authCtx));
		resultsBuilder.putAll(
				_entitySearchHandler.createSearchResultBadgeModel(collector._entities, isNavigatorSearch,
						navigatorRootEntityType, authCtx));
		resultsBuilder.putAll(_newsPostSearchHandler.createSearchResultBadgeModel(collector._newsPosts));
		resultsBuilder.putAll(_newsChannelSearchHandler.createSearchResultBadgeModel(collector._newsChannels));
		resultsBuilder.putAll(
				_workstreamSearchHandler
						.createSearchResultBadgeModel(
								collector._workstreamMessages,
								authCtx));
		resultsBuilder.putAll(_chatSearchHandler
				.createSearchResultBadgeModel(collector._chats, authCtx));
		resultsBuilder.putAll(_driveDocumentSearchHandler
				.createSearchResultBadgeModel(collector._driveDocuments, authCtx));
		resultsBuilder.putAll(_wikiSearchHandler.createSearchResultBadgeModel(collector._wikis, authCtx));
		resultsBuilder.putAll(_chapterSearchHandler.createSearchResultBadgeModel(collector._chapters, authCtx));
		resultsBuilder.putAll(_articleSearchHandler.createSearchResultBadgeModel(collector._articles, authCtx));

		// forMap with a null default turns a missing badge into null instead of an exception, and
		// the notNull filter then removes it.
		final Function<CompoundId, SearchResultBadgeModel<?, ?>> byCompoundId =
				Functions.forMap(resultsBuilder.build(), null);
		final Iterable<SearchResultBadgeModel<?, ?>> unfilteredResult =
				Iterables.transform(
						searchResult,
						Functions.compose(byCompoundId, CompoundId.FROM_COMMON_SEARCH_MODEL));
		// The raw Iterable cast only bridges the wildcard generic type; nulls were removed before
		// copyOf, which rejects them.
		return ImmutableList.copyOf((Iterable) Iterables.filter(unfilteredResult, Predicates.notNull()));
	}

	/**
	 * Follows the same grouping, per-handler build and order-restoring lookup as
	 * createSearchResultBadges, but produces suggest models. The news handlers are called without
	 * the authorization context and the others with it.
	 */
	@Nonnull
	private ImmutableList<SuggestModel<?, ?>> createSearchSuggestModel(@Nullable Collection<CommonSearchResultModel> searchResult,
			@Nonnull AuthorizationCheckContextWithUserId authCtx) {
		if (CollectionUtil.isEmpty(searchResult)) {
			return ImmutableList.of();
		}
		final CommonSearchResultModelByTypeCollector collector = new CommonSearchResultModelByTypeCollector(searchResult);
		final ImmutableMap.Builder<CompoundId, SuggestModel<?, ?>> resultsBuilder = ImmutableMap.builder();

		resultsBuilder.putAll(
				_personSearchHandler.createSearchResultSuggestModel(collector._profiles, authCtx));
		resultsBuilder.putAll(
				_entitySearchHandler.createSearchResultSuggestModel(collector._entities, authCtx));
		resultsBuilder.putAll(_newsPostSearchHandler.createSearchResultSuggestModel(collector._newsPosts));
		resultsBuilder.putAll(_newsChannelSearchHandler.createSearchResultSuggestModel(collector._newsChannels));
		resultsBuilder.putAll(
				_workstreamSearchHandler
						.createSearchResultSuggestModel(
								collector._workstreamMessages, authCtx));
		resultsBuilder.putAll(_chatSearchHandler
				.createSearchResultSuggestModel(collector._chats, authCtx));
		resultsBuilder.putAll(_driveDocumentSearchHandler
				.createSearchResultSuggestModel(collector._driveDocuments, authCtx));
		resultsBuilder.putAll(_wikiSearchHandler.createSearchResultSuggestModel(collector._wikis, authCtx));
		resultsBuilder.putAll(_chapterSearchHandler.createSearchResultSuggestModel(collector._chapters, authCtx));
		resultsBuilder.putAll(_articleSearchHandler.createSearchResultSuggestModel(collector._articles, authCtx));

		final Function<CompoundId, SuggestModel<?, ?>> byCompoundId =
				Functions.forMap(resultsBuilder.build(), null);
		final Iterable<SuggestModel<?, ?>> unfilteredResult =
				Iterables.transform(
						searchResult,
						Functions.compose(byCompoundId, CompoundId.FROM_COMMON_SEARCH_MODEL));
		return ImmutableList.copyOf(Iterables.filter(unfilteredResult, Predicates.<Object>notNull()));
	}

	/**
	 * Returns ids of children of one entity limited to the given entity types, fetching every row
	 * in one request. returnDirectChildren picks direct children or all descendants, no visibility
	 * filter is added, and an empty type list returns an empty set without a query.
	 */
	@Override
	public Collection<EntityId> getChildrenIds(EntityId entityId, Iterable<EntityType> entityTypes,
			boolean returnDirectChildren, SortType sortType) {
		if (Iterables.isEmpty(entityTypes)) {
			return ImmutableSet.of();
		}
		final SearchField idField = CommonSearchFields.ID;
		final ModifiableSolrParams params =
				createChildrenIdQuery(ImmutableSet.of(entityId), entityTypes, returnDirectChildren,
						sortType, null, idField);
		final QueryResponse response = executePagingQuery(params, 0, Integer.MAX_VALUE);
		// The ListAndCount is returned as a plain Collection, so callers get the ids but not the
		// total count.
		return convertQueryResponseToListAndCount(response, idField, new CompoundIdExtractor());
	}

	/**
	 * Works like getChildrenIds but always returns direct children, paged by offset and
	 * numberOfResults and narrowed by the sub-filters and the caller's visibility; the result
	 * carries the total hit count next to the page.
	 */
	@Override
	public ListAndCount<EntityId> getVisibleChildrenIds(
			SearchAuthorizationCheckContext authorizationContext,
			EntityId entityId,
			Iterable<EntityType> entityTypes,
			int offset,
			int numberOfResults,
			SortType sortType,
			Iterable<? extends SubFilter> subFilter) {
		if (Iterables.isEmpty(entityTypes)) {
			return new ListAndCount<>();
		}
		SearchField idField = CommonSearchFields.ID;
		final SolrQuery query =
				createChildrenIdQuery(ImmutableSet.of(entityId), entityTypes, true, sortType,
						subFilter,
						idField);
		appendVisibilitiesFilter(query, authorizationContext);
		final QueryResponse response = executePagingQuery(query, offset, numberOfResults);
		return convertQueryResponseToListAndCount(response, idField, new CompoundIdExtractor());
	}

	/**
	 * Splits hits into one list per result kind by resolving each hit's type name to a FilterType
	 * and visiting it; the visit returns the list to append to. Hits whose type name does not
	 * resolve are skipped, while a type resolving to ALL or to an unhandled kind throws
	 * IllegalStateException and aborts the conversion. Each list keeps the hits in their incoming
	 * order and is read directly by the outer class.
	 */
	private static final class CommonSearchResultModelByTypeCollector implements
			FilterTypeVisitor<LinkedList<CommonSearchResultModel>> {
		final LinkedList<CommonSearchResultModel> _newsPosts = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _newsChannels = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _profiles = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _entities = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _workstreamMessages = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _chats = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _driveDocuments = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _wikis = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _chapters = Lists.newLinkedList();
		final LinkedList<CommonSearchResultModel> _articles = Lists.newLinkedList();

		public CommonSearchResultModelByTypeCollector(
				@Nonnull Iterable<? extends CommonSearchResultModel> searchResult) {
			for (CommonSearchResultModel searchResultModel : searchResult) {
				final FilterType byTypeName = FilterTypes.getByTypeName(searchResultModel.getType());
				if (byTypeName != null) {
					// accept returns one of the list fields itself, so add appends straight into
					// that list.
					byTypeName.accept(this).add(searchResultModel);
				}
			}
		}

		@Nonnull
		@Override
		public LinkedList<CommonSearchResultModel> visitDefault() {
			throw new IllegalStateException("missing implementation for filterType");
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitAll() {
			throw new IllegalStateException(
					"the type all is a pseudo type so it is not allowed to have a searchresult of that type");
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitNewsPosts() {
			return _newsPosts;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitNewsChannels() {
			return _newsChannels;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitProfiles() {
			return _profiles;
		}

		/**
		 * All entity types share one list, so the entity handler receives every entity hit in a
		 * single call.
		 */
		@Override
		public LinkedList<CommonSearchResultModel> visitEntity(EntityType entityType) {
			return _entities;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitMicroblogs() {
			return _workstreamMessages;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitChats() {
			return _chats;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitDocuments() {
			return _driveDocuments;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitWiki() {
			return _wikis;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitChapter() {
			return _chapters;
		}

		@Override
		public LinkedList<CommonSearchResultModel> visitArticle() {
			return _articles;
		}
	}

	/**
	 * Turns a stored id string into its numeric part through CompoundIdStringUtil; a null field
	 * value gives null, and any value that is not a String fails the cast.
	 */
	private static final class CompoundIdExtractor implements Function<Object, Long> {
		@Override
		public Long apply(Object input) {
			return input != null ? Long.valueOf(CompoundIdStringUtil.parseStringId((String) input)) : null;
		}
	}

	/**
	 * Asks SearchFacetContainsIsApplicableVisitor whether a facet supports contains-filtering. The
	 * accessor it receives looks up facettable entity attribute configs by type and id, and
	 * profile attribute configs by name; a null answer counts as false.
	 */
	@Override
	public boolean isSearchFacetContainsSupported(SearchFacet facet) {
		final Boolean facetContainsSupported = facet.accept(new SearchFacetContainsIsApplicableVisitor(
				new SearchFacetContainsIsApplicableVisitor.FacetDataAccessor() {
					@Override
					public Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(EntityType entityType,
							DynamicAttributeId entityAttributeId) {
						// Only facettable attributes of the given entity type are searched, so any
						// other attribute id yields absent.
						return FluentIterable.from(_entityConfigService.getFacettableDynamicAttributesForType(entityType))
								.firstMatch(Identifiables.idEquals(entityAttributeId));
					}

					@Override
					public Optional<ProfileAttributeConfiguration> getProfileAttributeConfig(String attributeName) {
						return Optional.fromNullable(
								_profileReadDataService.getAttributesConfiguration().getAttributeByName(attributeName));
					}
				}));
		return BooleanUtils.isTrue(facetContainsSupported);
	}

	/**
	 * Turns SearchFacetParameters into facets on one SolrQuery. Each visit builds a
	 * ToSolrFacetVisitor from the query, configuration, current user and search context captured
	 * here, adds each facet to the query and returns the facet set so it can later be matched
	 * against the response.
	 */
	@ParametersAreNonnullByDefault
	private final class SearchFacetParametersToFacetsVisitor
			implements SearchFacetParameters.Visitor<ImmutableSet<SearchFacet>> {
		private final Set<? extends FilterType> _availableSelectedFilterTypes;
		private final SolrQuery _query;
		private final Iterable<? extends SubFilter> _subfilter;
		private final PersonId _currentUserId;
		private final AuthorizationCheckContextWithUserId _authCtx;
		private final SearchContextModel _searchContext;
		private final SearchConfigurationProvider _searchConfigProvider;
		private final boolean _isNavigatorSearch;
		private final Set<? extends FilterType> _navigatorAllowedFilterTypes;

		private SearchFacetParametersToFacetsVisitor(Set<? extends FilterType> availableSelectedFilterTypes,
				SolrQuery query, @Nullable Iterable<? extends SubFilter> subfilter,
				@Nonnull AuthorizationCheckContextWithUserId authCtx,
				@Nullable SearchContextModel searchContext,
				SearchConfigurationProvider searchConfigurationProvider,
				boolean isNavigatorSearch,
				@Nullable Set<? extends FilterType> navigatorAllowedFilterTypes) {
			this._availableSelectedFilterTypes = availableSelectedFilterTypes;
			this._query = query;
			this._subfilter = subfilter;
			// Facet building reads only the user id, but the whole context is kept for
			// getOrderedFilterTypes in visitDefaultFacets.
			this._currentUserId = authCtx.getUserId();
			this._searchContext = searchContext;
			this._searchConfigProvider = searchConfigurationProvider;
			this._isNavigatorSearch = isNavigatorSearch;
			this._navigatorAllowedFilterTypes = navigatorAllowedFilterTypes;
			this._authCtx = authCtx;
		}

		@Override
		public ImmutableSet<SearchFacet> visitSearchFacetContains(
				SearchFacetContainsParameters searchFacetContainsParameters) {
			// Unsupported facets fail with ServiceException before the query is changed; a
			// supported facet is added alone, with the contains string and no sub-filters.
			if (!isSearchFacetContainsSupported(searchFacetContainsParameters.getSearchFacet())) {
				throw new ServiceException("facet contains search is not supported for this facet");
			}
			return addFacetsToQuery(ImmutableSet.of(searchFacetContainsParameters.getSearchFacet()),
					new ToSolrFacetVisitor(_query, _searchConfigProvider,
							searchFacetContainsParameters.getFacetContainsString(),
							ImmutableSet.<SubFilter>of(),
							_entityConfigService.getSearchableDynamicAttributes(), _currentUserId, _searchContext,
							_isNavigatorSearch, _navigatorAllowedFilterTypes));
		}

		@Override
		public ImmutableSet<SearchFacet> visitDefaultFacets() {
			// Default facets join three sources: facets for the selected types, facets for the
			// search context, and one facet per filter type the caller may use. toSet drops
			// duplicates and keeps the first-seen order.
			final ImmutableSet<SearchFacet> defaultSearchFacets =
					FluentIterable.from(getSearchFacetsForFilter(_availableSelectedFilterTypes, _searchConfigProvider))
							.append(getSearchContextSearchFacets(_searchContext, _currentUserId))
							.append(getFilterTypeSearchFacets(
									_filterConfiguration.getOrderedFilterTypes(_authCtx),
									_searchContext, _currentUserId))
							.toSet();
			// Only default facets get the request's sub-filters, with null replaced by an empty
			// set; contains and custom facets are built with none.
			return addFacetsToQuery(defaultSearchFacets,
					new ToSolrFacetVisitor(_query, _searchConfigProvider, null,
							_subfilter != null ? _subfilter : ImmutableSet.<SubFilter>of(),
							_entityConfigService.getSearchableDynamicAttributes(),
							_currentUserId, _searchContext,
							_isNavigatorSearch, _navigatorAllowedFilterTypes));
		}

		@Override
		public ImmutableSet<SearchFacet> visitNoFacets() {
			return ImmutableSet.of();
		}

		@Override
		public ImmutableSet<SearchFacet> visitCustomFacets(CustomSearchFacetParameters customSearchFacetParameters) {
			return addFacetsToQuery(customSearchFacetParameters.getSearchFacets(),
					new ToSolrFacetVisitor(_query, _searchConfigProvider, null,
							ImmutableSet.<SubFilter>of(),
							_entityConfigService.getSearchableDynamicAttributes(), _currentUserId,
							_searchContext, _isNavigatorSearch, _navigatorAllowedFilterTypes));
		}

		/**
		 * Each facet adds its own parameters through the visitor, then the facet limit is lifted
		 * once for the whole query; the input set is returned unchanged.
		 */
		@Nonnull
		private ImmutableSet<SearchFacet> addFacetsToQuery(ImmutableSet<SearchFacet> searchFacets,
				ToSolrFacetVisitor toSolrFacetVisitor) {
			for (SearchFacet facet : searchFacets) {
				facet.accept(toSolrFacetVisitor);
			}
			SolrQueryBuilder.setUnlimitedFacet(_query);
			return searchFacets;
		}
	}

	/**
	 * Wraps the hits into ids plus the total count; a null response or a null result list gives
	 * the empty value. numFound is narrowed to int with intValue, so a total above
	 * Integer.MAX_VALUE would wrap.
	 */
	@Nonnull
	protected ListAndCount<EntityId> convertQueryResponseToListAndCount(
			@Nullable QueryResponse response,
			@Nonnull SearchField idField,
			@Nonnull Function<Object, Long> getValueFunction) {
		if (response == null || response.getResults() == null) {
			return ListAndCount.emptyListAndCount();
		}
		final ListAndCount<EntityId> result = new ListAndCount<>();
		result.setMaxCount(Long.valueOf(response.getResults().getNumFound()).intValue());
		result.addAll(convertToIds(response, idField, getValueFunction));
		return result;
	}

	/**
	 * Reads idField from each returned document and converts it with getValueFunction and then
	 * EntityId.valueOf. Non-null ids are kept in response order without duplicates, and numFound
	 * of zero or less returns an empty set at once.
	 */
	@Nonnull
	private ImmutableSet<EntityId> convertToIds(
			@Nonnull QueryResponse response,
			@Nonnull SearchField idField,
			@Nonnull Function<Object, Long> getValueFunction) {
		final SolrDocumentList documentList = response.getResults();
		if (documentList == null || documentList.getNumFound() <= 0) {
			return ImmutableSet.of();
		}
		final ImmutableSet.Builder<EntityId> result = ImmutableSet.builder();
		for (SolrDocument document : documentList) {
			final Long id = getValueFunction.apply(document.getFieldValue(idField.getFieldName()));
			final EntityId entityId = EntityId.valueOf(id);
			if (entityId != null) {
				result.add(entityId);
			}
		}
		return result.build();
	}

	/**
	 * Builds the shared children query. It returns only the given fields, picks the jucoSearch
	 * handler through qt, and filters by parent without the parent itself and without a context
	 * tag. It then sorts, limits the type to the given entity type names and applies the
	 * sub-filters.
	 */
	private SolrQuery createChildrenIdQuery(
			@Nonnull Iterable<EntityId> entityId,
			@Nonnull Iterable<EntityType> entityTypes,
			boolean returnDirectChildren,
			@Nullable SortType sortType,
			@Nullable Iterable<? extends SubFilter> subFilter,
			@Nonnull SearchField... returnFields) {
		SolrQuery params = new SolrQuery();
		addReturnFields(params, returnFields);
		params.add("qt", "jucoSearch");
		appendFilterForEntitiesWithParentField(params, entityId, returnDirectChildren, false, null);
		appendSortCriteria(params, sortType);
		// Type.TO_NAME turns the entity types into names, so this fq matches any of the requested
		// types.
		params.add("fq", Restrictions.eq("type", entityTypes, Type.TO_NAME).toSolrQuery());
		appendSubFilterQuery(params, subFilter);
		return params;
	}

	/**
	 * Without return fields, fl stays unset and only a warning is logged, so Solr's default field
	 * list applies.
	 */
	private void addReturnFields(@Nonnull SolrQuery query, @Nonnull SearchField... returnFields) {
		if (returnFields.length > 0) {
			query.setFields(Iterators.toArray(
					Iterators.transform(Iterators.forArray(returnFields),
							SearchField.TO_FIELD_NAME), String.class));
		} else {
			LOG.warn("No return fields specified!");
		}
	}

	/**
	 * Splits on single spaces and escapes each token separately before joining them again with
	 * single spaces; tokens that the escape function maps to null are dropped.
	 */
	@Nonnull
	private String escapeSuggestQuery(@Nonnull String query) {
		return FluentIterable.from(query.split(" "))
				.transform(SolrQueryBuilder.ESCAPE_QUERY_CHARS)
				.filter(Predicates.notNull())
				.join(Joiner.on(" "));
	}

	/**
	 * Replaces every slash with a space, so a/b becomes a b; null passes through as null.
	 */
	@Nullable
	private String escapeRegExSearchString(@Nullable String searchString) {
		if (searchString == null) {
			return null;
		} else {
			return searchString.replaceAll("\\/", " ");
		}
	}

	/**
	 * Builds the suggest query. An invalid subscription context yields an empty response, a
	 * non-blank string becomes an escaped q, and the query fields come from settings. Context,
	 * visibility, sort and sub-filter restrictions are added before the type filter. Highlighting
	 * is always on here, unlike jucoSearch, where a blank string turns it off.
	 */
	@Override
	protected QueryResponse querySuggestedElements(String searchString, @Nullable SearchContextModel searchContext,
			ImmutableSet<? extends FilterType> selectedFilters, @Nullable SortType sortType,
			@Nullable Collection<SubFilter> additionalFilter, int offset, int numberOfResults, boolean useLTRReRank,
			SearchAuthorizationCheckContext authorizationContext) {
		if (checkContextInvalid(searchContext, authorizationContext)) {
			return createEmptyQueryResponse();
		}
		SolrQuery query = new SolrQuery();
		// A blank string leaves q unset, so only the filters and the suggest handler shape the
		// result.
		if (!StringUtils.isBlank(searchString)) {
			query.setQuery(escapeSuggestQuery(searchString));

		}
		query.setRequestHandler("suggest");
		query.add("qf", _settings.getSuggestSearchQueryFields());

		appendSearchContextFilter(query, searchContext, authorizationContext);
		appendVisibilitiesFilter(query, authorizationContext);
		appendSortCriteria(query, sortType);
		appendSubFilterQuery(query, additionalFilter);

		// ALL in the selection is expanded to the caller's types and then reduced to types that
		// support suggestions; a null selection gives no types and so no type filter.
		Set<? extends FilterType> filterTypes = getAvailableSuggestFilterTypes(authorizationContext, selectedFilters);

		// return empty response if all selected filter types are not available anymore
		if (!CollectionUtil.isEmpty(selectedFilters) && filterTypes.isEmpty()) {
			return createEmptyQueryResponse();
		}

		appendFilterTypeFilter(query, filterTypes);

		if (useLTRReRank) {
			String modelName = _ltrSearchConfiguration.getJustSearchModelStoreName();
			// The raw search string goes in here, and appendLTRRerankQuery escapes it itself for
			// the efi values.
			appendLTRRerankQuery(query, searchString, modelName, authorizationContext);
		}

		query.setHighlight(true);
		return executePagingQuery(query, offset, numberOfResults);
	}

	@Nonnull
	private Set<? extends FilterType> getAvailableSuggestFilterTypes(
			@Nonnull AuthorizationCheckContextWithUserId authCtx, @Nullable Set<? extends FilterType> selectedFilters) {
		if (selectedFilters == null) {
			return ImmutableSet.of();
		}
		// Sets.filter returns a live filtered view of the expanded set, not a copy.
		return Sets.filter(replaceFilterTypeALL(authCtx, selectedFilters), SupportsSuggestFilterTypeVisitor.INSTANCE);
	}

	/**
	 * Expands the pseudo type ALL: for {ALL, X} the result is X plus every ordered filter type of
	 * the caller, without ALL. A set without ALL is returned as given.
	 */
	@Nonnull
	private Set<? extends FilterType> replaceFilterTypeALL(@Nonnull AuthorizationCheckContextWithUserId authCtx,
			@Nonnull Set<? extends FilterType> filterTypes) {
		if (!filterTypes.contains(StaticFilterType.ALL)) {
			return filterTypes;
		}
		final Set<FilterType> result = new HashSet<>(filterTypes);
		result.addAll(_filterConfiguration.getOrderedFilterTypes(authCtx));
		result.remove(StaticFilterType.ALL);
		return result;
	}

	/**
	 * A null collection gives an empty list; anything else goes through createSearchSuggestModel.
	 */
	@Override
	protected ImmutableList<SuggestModel<?, ?>> getSuggestModels(Collection<CommonSearchResultModel> searchResultBeans,
			AuthorizationCheckContextWithUserId authContext) {
		if (searchResultBeans == null) {
			return ImmutableList.of();
		}
		return createSearchSuggestModel(searchResultBeans, authContext);
	}

	/**
	 * Maps each non-null item type to filter types and skips nulls. With no parents, or with no
	 * resulting filter types, it returns an empty set without a query.
	 */
	@Override
	public ImmutableSet<ItemId> getChildrenOfEntities(boolean directChildren, Iterable<ItemType> itemTypes,
			Set<EntityId> parentIds, Criterion additionalCriterion) {
		if (parentIds.isEmpty()) {
			return ImmutableSet.of();
		}
		final Set<FilterType> filterTypes = Sets.newHashSet();
		for (ItemType type : itemTypes) {
			if (type != null) {
				filterTypes.addAll(type.accept(new ItemTypeToFilterTypesMapper(this)));
			}
		}
		if (filterTypes.isEmpty()) {
			return ImmutableSet.of();
		}
		return getChildrenOfEntities(directChildren, filterTypes, parentIds, additionalCriterion);
	}

	/**
	 * Queries children of the given parents whose type is one of the filter types, optionally
	 * ANDed with an extra criterion, through the standard handler and fetching every row. Parents
	 * are sent in chunks of 100, so 250 parents take three queries with 100, 100 and 50 parent
	 * clauses. All chunks feed one set, so a child listed under parents in two chunks appears
	 * once.
	 */
	@Nonnull
	private ImmutableSet<ItemId> getChildrenOfEntities(boolean directChildren,
			@Nonnull Set<FilterType> filterTypes, @Nonnull Set<EntityId> parentIds,
			@Nullable Criterion additionalCriterion) {
		// The type OR is built once and shared by the AND expression of every chunk.
		final OrExpression childTypeExpression = Restrictions.or();
		for (FilterType filterType : filterTypes) {
			childTypeExpression.add(Restrictions.eq("type", filterType.getType().name()));
		}
		final String parentIdsField =
				directChildren ?
						CommonSearchFields.DIRECT_PARENT_IDS.getFieldName()
						: CommonSearchFields.PARENT_IDS.getFieldName();
		final ImmutableSet.Builder<ItemId> builder = ImmutableSet.builder();
		for (List<EntityId> chunk : Iterables.partition(parentIds, 100)) {
			final SolrQuery query = new SolrQuery();
			query.setRequestHandler("standard");
			final OrExpression parentsIdExpression = Restrictions.or();
			// The AND holds the parent OR by reference, so the clauses added in the loop below
			// still reach the query text.
			final AndExpression expression =
					Restrictions.and(childTypeExpression, parentsIdExpression);
			for (EntityId parentId : chunk) {
				parentsIdExpression.add(Restrictions.eq(parentIdsField, parentId.asString()));
			}
			if (additionalCriterion != null) {
				expression.add(additionalCriterion);
			}
			query.setQuery(expression.toSolrQuery());
			final QueryResponse response = executePagingQuery(query, 0, Integer.MAX_VALUE);
			// A response without a body adds nothing for its chunk.
			if (response.getResponse() != null) {
				final List<CommonSearchResultModel> children =
						response.getBeans(CommonSearchResultModel.class);
				for (CommonSearchResultModel child : children) {
					builder.add(CompoundId.of(child).toItemId());
				}
			}
		}
		return builder.build();
	}

	/**
	 * Loads index beans for the given ids, 100 ids per request, as an OR of id clauses on their
	 * CompoundId search strings. Results are appended chunk by chunk, and ids without a document
	 * are simply absent.
	 */
	@Override
	public ImmutableList<CommonSearchResultModel> queryByIds(Set<? extends GlobalId> ids) {
		if (ids.isEmpty()) {
			return ImmutableList.of();
		}
		final ImmutableList.Builder<CommonSearchResultModel> result = ImmutableList.builder();
		for (Iterable<? extends GlobalId> partition : Iterables.partition(ids, 100)) {
			final ModifiableSolrParams params = new ModifiableSolrParams();
			params.add("qt", "standard");
			final OrExpression query = Restrictions.or();
			for (GlobalId id : partition) {
				query.add(Restrictions.eq("id", CompoundId.of(id).toSearchString()));
			}
			params.add("q", query.toSolrQuery());
			final QueryResponse response = executeQuery(params);
			if (response.getResults() != null) {
				result.addAll(response.getBeans(CommonSearchResultModel.class));
			}
		}
		return result.build();
	}

	protected void addSortingForChildrenIds(ModifiableSolrParams params) {
		params.add("sort", CommonSearchFields.START_DATE.getFieldName() + " asc");
	}

	/**
	 * Re-indexes the given ids with the index types requested for each: it loads and adds
	 * documents, deletes the ids that produced no document, and commits if asked. It throws
	 * SolrRequestException for collected per-id failures only after that; IOExceptions and commit
	 * failures abort at once, wrapped the same way, and an empty multimap does nothing.
	 */
	@Override
	public void updateIndexOf(SetMultimap<SearchableId, SearchIndexType> ids, boolean commit)
			throws SolrRequestException {
		if (ids.isEmpty()) {
			return;
		}
		final ImmutableSetMultimap.Builder<SearchableId, Exception> errorCollector =
				ImmutableSetMultimap.builder();
		// Documents are loaded under a person-independent authorization context instead of a
		// caller's.
		final PersonIndependentAuthorizationContext authorizationContext =
				_authorizationContextProvider.getPersonIndependentAuthorizationContext();
		final ImmutableMap<SearchableId, JucoSolrInputDocument> documents;
		try {
			documents = addDocuments(ids, errorCollector, authorizationContext);
		} catch (IOException e) {
			throw new SolrRequestException(e);
		}
		try {
			// Ids whose load produced no document count as gone: for {a, b} with only a loaded, b
			// goes to delete, which removes it only if it is full-indexable.
			delete(Sets.difference(ids.keySet(), documents.keySet()), errorCollector);
		} catch (IOException e) {
			throw new SolrRequestException(e);
		}
		if (commit) {
			try {
				// SolrJ's commit arguments mean no wait for flush, wait for the new searcher, and
				// a soft or hard commit chosen by _useSoftCommit.
				_writeSolrServer.commit(false, true, _useSoftCommit);
			} catch (IOException | SolrException | SolrServerException e) {
				throw new SolrRequestException(e);
			}
		}
		// Collected errors are thrown after the commit, so the documents that did succeed are
		// already committed.
		final ImmutableSetMultimap<SearchableId, Exception> errors = errorCollector.build();
		if (!errors.isEmpty()) {
			throw new SolrRequestException(errors);
		}
	}

	/**
	 * Loads documents for the ids and sends them in one batch, returning the loaded map even when
	 * some adds fail so updateIndexOf does not delete those ids. After a batch failure each
	 * document is sent alone. A failed single add is retried once as a full ALL re-index when the
	 * id was not already requested with ALL and is full-indexable; otherwise it is recorded in
	 * errorCollector.
	 */
	@Nonnull
	private ImmutableMap<SearchableId, JucoSolrInputDocument> addDocuments(
			@Nonnull SetMultimap<SearchableId, SearchIndexType> ids,
			@Nonnull ImmutableSetMultimap.Builder<SearchableId, Exception> errorCollector,
			@Nonnull PersonIndependentAuthorizationContext authorizationContext)
			throws IOException {
		final ImmutableMap<SearchableId, JucoSolrInputDocument> documents =
				_searchDataService.load(ids, authorizationContext);
		if (documents.isEmpty()) {
			return ImmutableMap.of();
		}
		try {
			_writeSolrServer.add(Collections2.transform(documents.values(),
					JucoSolrInputDocument.TO_SOLR_INPUT_DOCUMENT));
		} catch (SolrServerException | SolrException collectionTry) {
			final ImmutableSetMultimap.Builder<SearchableId, SearchIndexType> retryFullIndexBuilder =
					ImmutableSetMultimap.builder();
			for (Map.Entry<SearchableId, JucoSolrInputDocument> document : documents.entrySet()) {
				final SearchableId id = document.getKey();
				try {
					_writeSolrServer.add(document.getValue().getDoc());
				} catch (SolrServerException | SolrException singleTry) {
					if (!ids.get(id).contains(SearchIndexType.ALL) && IsFullIndexable.isFullIndexable(id)) {
						retryFullIndexBuilder.put(id, SearchIndexType.ALL);
					} else {
						errorCollector.put(id, singleTry);
					}
				}
			}
			final ImmutableSetMultimap<SearchableId, SearchIndexType> retryFullIndex =
					retryFullIndexBuilder.build();
			if (!retryFullIndex.isEmpty()) {
				// The retry map holds only ALL, so inside the recursive call every failure goes to
				// errorCollector and the recursion stops after one level; the map that call
				// returns is not used.
				addDocuments(retryFullIndex, errorCollector, authorizationContext);
			}

		}
		return documents;
	}

	/**
	 * Deletes only full-indexable ids, in one deleteById batch of their CompoundId search strings.
	 * If the batch fails, each id is deleted alone and a SolrServerException for it is recorded in
	 * errorCollector.
	 */
	private void delete(
			@Nonnull Set<? extends SearchableId> idsToDelete,
			@Nonnull ImmutableSetMultimap.Builder<SearchableId, Exception> errorCollector) throws IOException {
		final FluentIterable<? extends SearchableId> deletableIds =
				FluentIterable.from(idsToDelete).filter(IsFullIndexable::isFullIndexable);
		if (deletableIds.isEmpty()) {
			return;
		}
		try {
			_writeSolrServer.deleteById(deletableIds
					.transform(CompoundId::ofSearchableId)
					.transform(CompoundId::toSearchString)
					.toList());
		} catch (SolrServerException | SolrException e) {
			for (SearchableId delete : deletableIds) {
				try {
					_writeSolrServer.deleteById(CompoundId.ofSearchableId(delete).toSearchString());
				} catch (SolrServerException e1) {
					errorCollector.put(delete, e1);
				}
			}
		}
	}

	/**
	 * Maps each ordered entity type to its FilterType through FilterTypes.GET_BY_TYPE and keeps
	 * their order; the raw cast only bridges generic types.
	 */
	@Override
	public ImmutableSet<FilterType> getAllEntityFilterTypes() {
		return ImmutableSet.copyOf(
				(Iterable) Iterables.transform(
						_entityConfigService.getOrderedEntityTypes(),
						FilterTypes.GET_BY_TYPE));
	}

	/**
	 * Static filter types come first, then the entity filter types, with duplicates removed by the
	 * set.
	 */
	@Override
	public ImmutableSet<FilterType> getAllFilterTypes() {
		ImmutableSet.Builder<FilterType> result = ImmutableSet.builder();
		result.add(StaticFilterType.values());
		result.addAll(getAllEntityFilterTypes());
		return result.build();
	}

	/**
	 * Replaces the filter configuration used by all later calls on this instance.
	 */
	@Override
	public void setFilterConfiguration(FilterConfiguration filterConfiguration) {
		_filterConfiguration = filterConfiguration;
	}

	/**
	 * Counts the caller's visible, non-archived direct children of the given parents per filter
	 * type through a facet-only query. Facets are built for the caller's ordered filter types,
	 * with a configuration provider that turns off the default archived filter for documents; the
	 * NON_ARCHIVED sub-filter is applied to the query itself.
	 */
	@Override
	public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCounts(
			SearchAuthorizationCheckContext authorizationContext, Iterable<EntityId> parentIds) {
		final SolrQuery query = new SolrQuery();
		query.setFields(CommonSearchFields.ID.getFieldName());
		query.setRequestHandler("jucoSearch");
		// Empty parentIds add no parent filter, so the counts then cover every visible
		// non-archived item.
		appendFilterForEntitiesWithParentField(query, parentIds, true, false, null);
		appendSubFilterQuery(query, ImmutableSet.of(ArchiveSubFilter.NON_ARCHIVED));
		appendVisibilitiesFilter(query, authorizationContext);
		SolrQueryBuilder.addFacetFields(query, CommonSearchFields.TYPE.getFieldName());
		final ImmutableSet<FilterType> filterTypes =
				_filterConfiguration.getOrderedFilterTypes(authorizationContext);
		final ImmutableSet<SearchFacet> searchFacets = toSearchFacets(filterTypes, null);
		addFacets(query,
				new CustomSearchFacetParameters(searchFacets),
				null,
				ImmutableSet.<SubFilter>of(),
				filterTypes,
				authorizationContext,
				false,
				null,
				new DelegatingSearchConfigurationProvider(_searchConfigurationProvider) {
					@Override
					public boolean useDefaultArchivedFilterForDocuments() {
						return false;
					}
				});
		// Zero rows are requested, so only the facet counts are read from the response.
		final QueryResponse response = executePagingQuery(query, 0, 0);
		return getFilterCount(extractFacets(response, searchFacets, null,
				Optional.absent(),
				authorizationContext));
	}

	/**
	 * Deletes every document and commits; Solr and IO failures are logged and not rethrown.
	 */
	@Override
	@VisibleForTesting
	public void clearAllData() {
		try {
			_writeSolrServer.deleteByQuery("*:*");
			_writeSolrServer.commit(false, true, _useSoftCommit);
		} catch (SolrServerException e) {
			LOG.error(e.getMessage(), e);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Finds ids of the caller's visible entities of the given types that list the caller in
	 * my_content_person_ids, fetching every match in one request. A non-null entityId limits them
	 * to its descendants through parent_ids, a null one searches everywhere, and empty types
	 * return an empty set.
	 */
	@Override
	public ImmutableSet<EntityId> findMyContentChildEntities(
			EntityId entityId,
			ImmutableSet<EntityType> entityTypes,
			SearchAuthorizationCheckContext authorizationContext) {
		if (entityTypes.isEmpty()) {
			return ImmutableSet.of();
		}
		final OrExpression filterTypes = Restrictions.or();
		for (EntityType type : entityTypes) {
			filterTypes.add(Restrictions.eq(CommonSearchFields.TYPE.getFieldName(),
					FilterTypes.getByEntityType(type).getType().name()));
		}
		final AndExpression and = Restrictions.and();
		and.add(filterTypes);
		and.add(Restrictions.eq("my_content_person_ids",
				CompoundId.of(authorizationContext.getUserId()).toSearchString()));
		if (entityId != null) {
			and.add(Restrictions.eq(CommonSearchFields.PARENT_IDS.getFieldName(),
					CompoundId.of(entityId).toSearchString()));
		}
		SolrQuery query = new SolrQuery();
		query.setRequestHandler("jucoSearch");
		query.setFields(CommonSearchFields.ID.getFieldName());
		query.addFilterQuery(and.toSolrQuery());
		appendVisibilitiesFilter(query, authorizationContext);
		QueryResponse children = executePagingQuery(query, 0, Integer.MAX_VALUE);
		return convertToIds(children, CommonSearchFields.ID, new CompoundIdExtractor());
	}

	/**
	 * Converts the entity types to filter types and delegates with no sub-filters.
	 */
	@Override
	public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
			SearchAuthorizationCheckContext authorizationContext, Set<EntityType> entityTypes, Set<EntityId> parentIds,
			boolean direct) {
		final Set<FilterType> filterTypes =
				FluentIterable.from(entityTypes).transform(EntityFilterType.FROM_ENTITY_TYPE).toSet();
		return getVisibleChildrenCountsMappedByEntityId(authorizationContext,
				parentIds, direct, filterTypes, NO_SUB_FILTER);
	}

	/**
	 * Counts the caller's visible children per parent with a zero-row facet on the direct or
	 * all-ancestor parent field, and lists every requested parent. Parents missing from the facet
	 * get 0; for parents {A, B} and facet values A:3 and X:5, the result is A→3 and B→0, and X is
	 * ignored because it was not requested.
	 */
	@Override
	public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
			SearchAuthorizationCheckContext authorizationContext, Set<EntityId> parentIds,
			boolean direct, Set<FilterType> filterTypes, Iterable<? extends SubFilter> subFilter) {
		final SolrQuery query = new SolrQuery();
		query.setFields(CommonSearchFields.ID.getFieldName());
		query.setRequestHandler("jucoSearch");
		appendFilterForEntitiesWithParentField(query, parentIds, direct, false, null);
		appendVisibilitiesFilter(query, authorizationContext);
		appendFilterTypeFilter(query, filterTypes);
		appendSubFilterQuery(query, subFilter);
		// Lifting the facet limit lets counts for every parent come back, not only the top
		// entries.
		SolrQueryBuilder.setUnlimitedFacet(query);
		final CommonSearchFields facetField =
				direct ? CommonSearchFields.DIRECT_PARENT_IDS : CommonSearchFields.PARENT_IDS;
		SolrQueryBuilder.addFacetFields(query, facetField.getFieldName());
		final QueryResponse response = executePagingQuery(query, 0, 0);
		FacetField facet = response.getFacetField(facetField.getFieldName());
		if (facet == null) {
			return ImmutableMap.of();
		}
		final List<FacetField.Count> values = facet.getValues();
		if (values == null) {
			return ImmutableMap.of();
		}
		final HashSet<EntityId> missing = Sets.newHashSet(parentIds);

		final ImmutableMap.Builder<EntityId, Long> result = ImmutableMap.builder();
		for (FacetField.Count count : values) {
			final String name = count.getName();
			if (StringUtils.isNotBlank(name)) {
				final ItemId itemId = ItemId.parse(name);
				if (itemId instanceof EntityId) {
					final EntityId entityId = (EntityId) itemId;
					// remove serves as a membership test and also prevents a second put for the
					// same id, which ImmutableMap.Builder would reject at build time.
					if (missing.remove(entityId)) {
						result.put(entityId, count.getCount());
					}
				}
			}
		}
		for (EntityId entityId : missing) {
			result.put(entityId, 0L);
		}
		return result.build();
	}

	@Override
	public void setSuggestFacetCount(int suggestFacetCount) {
		this._suggestFacetCount = suggestFacetCount;
	}

	/**
	 * Counts, with zero rows, how often each direct parent id occurs among direct children of the
	 * selected parents that have an entity filter type the caller may use. A join filter built
	 * from the parent types narrows the documents further. At most _suggestFacetCount values with
	 * a count of at least one come back, sorted by count.
	 */
	@Nonnull
	private SimpleSearchFacetCounts queryParentIdFacet(
			@Nonnull AuthorizationCheckContextWithUserId authCtx,
			@Nonnull Set<EntityType> parentTypes,
			@Nonnull Set<EntityId> selectedParents) {
		final SolrQuery query = new SolrQuery();
		query.setFields(CommonSearchFields.ID.getFieldName());
		query.setRequestHandler("jucoSearch");
		appendFilterForEntitiesWithParentField(query, selectedParents, true, false, null);
		appendFilterTypeFilter(
				query,
				Iterables.filter(
						_filterConfiguration.getOrderedFilterTypes(authCtx),
						FilterType.IS_ENTITY_TYPE));

		// only return facet-fields of entity-parents
		FilterQueryCriteria parentTypeJoinQuery = new FilterQueryCriteria(
				Restrictions.eq("type", parentTypes, Type.TO_NAME));
		SolrQueryBuilder.addJoinQuery(parentTypeJoinQuery,
				CommonSearchFields.ID, CommonSearchFields.DIRECT_PARENT_IDS);
		query.addFilterQuery(parentTypeJoinQuery.toSolrQuery());

		query.setFacetLimit(_suggestFacetCount);
		query.setFacetMinCount(1);
		SolrQueryBuilder.addFacetFields(query, CommonSearchFields.DIRECT_PARENT_IDS.getFieldName());
		query.setFacetSort("count");
		final QueryResponse response = executePagingQuery(query, 0, 0);
		return SearchResultFacetCountsExtractor
				.createSimpleSearchFacetCountsFor(response, CommonSearchFields.DIRECT_PARENT_IDS.getFieldName(),
						ImmutableSet.of(), Optional.absent());
	}

	/**
	 * Suggests parents of the given types for a child, ranked by counts from queryParentIdFacet. A
	 * second query matches documents of the parent types and excludes the selected parents and the
	 * child. It keeps those passing a join filter on children of the selected parents, applies
	 * visibility and returns one page.
	 */
	@Override
	public ListAndCount<EntityId> suggestEntityParents(
			EntityId childId,
			Set<EntityType> parentTypes,
			Set<EntityId> selectedParents,
			int offset,
			int numberOfResults,
			SearchAuthorizationCheckContext authorizationCheckContext) {
		if (parentTypes.isEmpty() || selectedParents.isEmpty()) {
			return ListAndCount.emptyListAndCount();
		}
		SimpleSearchFacetCounts facetCounts =
				queryParentIdFacet(authorizationCheckContext, parentTypes, selectedParents);

		// With no candidate counts there is nothing to rank, so the second query is skipped.
		if (facetCounts.getFacetCounts().isEmpty()) {
			return ListAndCount.emptyListAndCount();
		}
		SolrQuery query = new SolrQuery();

		query.setFields(CommonSearchFields.ID.getFieldName());

		List<Criterion> sortByFacetQuery = Lists.newArrayList();
		// Each candidate id becomes an id clause that carries its count as a float, so a parent
		// counted 7 times gets 7.0.
		for (Map.Entry<String, Long> entry : facetCounts.getFacetCounts().entrySet()) {
			sortByFacetQuery.add(Restrictions.eq(
					CommonSearchFields.ID.getFieldName(),
					entry.getKey(),
					Float.valueOf(entry.getValue().floatValue())));
		}
		// The selected parents, and the child when it is not null, are excluded from the
		// suggestions by their id strings.
		ImmutableSet<String> excludedEntitiesAsSearchStrings =
				FluentIterable
						.from(selectedParents)
						.append(childId)
						.filter(Predicates.notNull())
						.transform(ItemId::asString)
						.toSet();

		// The id:* clause lets documents outside the counted candidates still match the OR.
		sortByFacetQuery.add(Restrictions.eq(CommonSearchFields.ID.getFieldName(), "*"));

		query.setQuery(
				Restrictions.and(
						Restrictions.or(sortByFacetQuery),
						Restrictions.not(
								CommonSearchFields.ID.getFieldName(),
								excludedEntitiesAsSearchStrings))
						.toSolrQuery());

		// only search for elements which have a parentId of selectedParentIds
		final Criterion selectedParentIdsCriterion =
				Restrictions.eq("direct_parent_ids", selectedParents,
						input -> ((ItemId) input).asString());
		final Criterion entityTypeCriterion =
				Restrictions.eq("type",
						Iterables.filter(
								_filterConfiguration.getOrderedFilterTypes(authorizationCheckContext),
								FilterType.IS_ENTITY_TYPE),
						new NullPermeableFunction<FilterType, String>() {
							@Override
							public String applySafe(FilterType input) {
								return input.getType().name();
							}
						});
		// The join filter is built from the selected parent ids and the caller's entity types and
		// links direct_parent_ids with id.
		final FilterQueryCriteria parentJoinFilterQuery = new FilterQueryCriteria(
				Restrictions.and(selectedParentIdsCriterion, entityTypeCriterion));
		SolrQueryBuilder.addJoinQuery(parentJoinFilterQuery,
				CommonSearchFields.DIRECT_PARENT_IDS, CommonSearchFields.ID);
		query.addFilterQuery(parentJoinFilterQuery.toSolrQuery());

		query.addFilterQuery(new FilterQueryCriteria(
				Restrictions.eq("type", parentTypes, Type.TO_NAME)).toSolrQuery());
		appendVisibilitiesFilter(query, authorizationCheckContext);

		QueryResponse response = executePagingQuery(query, offset, numberOfResults);

		List<CommonSearchResultModel> result = response.getBeans(CommonSearchResultModel.class);
		ImmutableSet.Builder<EntityId> builder = ImmutableSet.builder();
		for (CommonSearchResultModel commonSearchResultModel : result) {
			EntityId entityId =
					CompoundId.parseToGlobalIdWithExpectedType(commonSearchResultModel.getId(), EntityId.class);
			if (entityId != null) {
				builder.add(entityId);
			}
		}
		// The count is Solr's total hit count, which can exceed the number of ids returned when
		// some hit ids do not parse as entity ids.
		return new ListAndCount<>((int) response.getResults().getNumFound(), builder.build());
	}

	/**
	 * Pages the caller's visible direct children of one entity through the suggest handler,
	 * filtered by suggest-capable types, sub-filters and sort, and converts the hits into suggest
	 * models. A null parent id adds no parent filter.
	 */
	@Override
	public SearchResult<SuggestModel<?, ?>> findVisibleDirectChildren(
			EntityId parentEntityId,
			ImmutableSet<FilterType> filterTypes,
			Iterable<? extends SubFilter> subFilter,
			SortType sortType,
			int offset,
			int numberOfResults, SearchAuthorizationCheckContext authorizationContext) {
		SolrQuery query = new SolrQuery();
		query.setRequestHandler("suggest");
		// return empty result if the filter types are not available anymore
		Set<? extends FilterType> availableFilterType =
				getAvailableSuggestFilterTypes(authorizationContext, filterTypes);
		// Both the check and the filter below use the available types.
		if (!CollectionUtil.isEmpty(filterTypes) && availableFilterType.isEmpty()) {
			return SearchResult.empty();
		}
		appendFilterTypeFilter(query, availableFilterType);
		appendVisibilitiesFilter(query, authorizationContext);
		appendSortCriteria(query, sortType);
		appendSubFilterQuery(query, subFilter);
		// includeSelectedEntityId is false, so the parent entity itself cannot appear among the
		// results.
		appendFilterForEntitiesWithParentField(query, parentEntityId, true, false, null);
		return convertToSuggestModelSearchResult(
				executePagingQuery(query, offset, numberOfResults), authorizationContext);
	}
}
