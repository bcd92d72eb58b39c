/*
 * Exposes search over HTTP: a full-text search, a name suggestion, the list of filter types
 * visible to the caller and an admin-only full reindex. Search and suggest follow the same path.
 * Request type names are turned into FilterType sets for the caller's authorization context and
 * excluded types are subtracted. The search service then runs the query, and each returned entry
 * is converted into an API teaser, dropping entries the converter maps to null. Unknown sort or
 * filter names end in an IllegalArgumentApiException, and the injected services are the only state
 * shared between requests.
 */
package de.braretix.connect.api.search.controller;

import com.google.common.base.Enums;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.search.converter.SearchTeaserConverterFactory;
import de.braretix.connect.api.search.converter.SuggestTeaserConverterFactory;
import de.braretix.connect.api.search.model.SearchResult;
import de.braretix.connect.api.search.model.SearchTeaser;
import de.braretix.connect.api.search.model.SuggestResult;
import de.braretix.connect.api.search.model.SuggestTeaser;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for all api search functionalities.
 *
 */
@Controller
@RequestMapping(value = "${api.root}/v1/search")
@Tag(name = "Search")
@ParametersAreNonnullByDefault
public class SearchController {
  /**
   * Runs both search and suggest queries, and supplies the full filter type set that reindex
   * imports.
   */
  @Autowired
  private SearchService _searchService;

  @Autowired
  private SearchIndexService _searchIndexService;

  /**
   * Source of the filter types a given caller may see; used to expand ALL and to answer
   * /filterTypes.
   */
  @Autowired
  private FilterConfiguration _filterConfiguration;

  @Autowired
  private ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

  /**
   * This factory and the one below build per-request converters from service results to API
   * teasers.
   */
  @Autowired
  private SuggestTeaserConverterFactory _suggestTeaserConverterFactory;

  @Autowired
  private SearchTeaserConverterFactory _searchTeaserConverterFactory;

  /**
   * Searches elements of the requested types by the given search string.
   */
  @RequestMapping(method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  @Operation(description = "Searches elements by the given searchstring")
  public SearchResult search(@Nullable
  @RequestParam(value = "query", required = false) String searchString,
      @RequestParam(value = "type", required = false, defaultValue = "ALL") String[] types,
      @RequestParam(value = "excludeType", required = false) String[] excludeTypes,
      @RequestParam(value = "sortBy", required = false) @Nullable String sortBy,
      @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
      @RequestParam(value = "count", required = false, defaultValue = "10") int count,
      @RequestParam(value = "excludeArchived", required = false, defaultValue = "false") boolean excludeArchived,
      @AuthorizedContext AuthorizationContext authContext) {
    // With no sortBy, an empty or absent query sorts by ACTIVITY and a non-empty one by RELEVANCE.
    final SortType sortType = getSortType(sortBy, searchString);
    // excludeArchived adds the non-archived sub-filter; otherwise no sub-filter narrows the
    // results.
    final ImmutableList<SubFilter> subFilters = excludeArchived ? ImmutableList.of(ArchiveSubFilter.NON_ARCHIVED) : ImmutableList.of();
    // Sets.difference is only a live view, so it is copied into an ImmutableSet. For example,
    // type=ALL with excludeType naming one type searches every configured type except that one.
    // Excluded names are validated too, so an unknown excludeType fails the request.
    final de.braretix.onx.searchnew.shared.model.SearchResult<FederatedSearchResultEntry> searchResult =
        _searchService.search(searchString,
            ImmutableSet
                .copyOf(Sets.difference(convertToFilterTypes(authContext, types), convertToFilterTypes(authContext, excludeTypes))),
            sortType, null, subFilters, StaticSearchFacetParameters.NO_FACETS, offset, count, authContext);
    // Offset and count echo the request and the total comes from the service, so the teaser list
    // can be shorter than count when the converter drops entries.
    return new SearchResult(searchString, offset, count, searchResult.getNumberOfResults(), convertToSearchTeasers(searchResult.getResults()));
  }

  @Nonnull
  private SortType getSortType(@Nullable String sortBy, @Nullable String searchString) {
    // An empty sortBy counts as absent, the same as null.
    if (Strings.isNullOrEmpty(sortBy)) {
      return Strings.isNullOrEmpty(searchString) ? SortType.ACTIVITY : SortType.RELEVANCE;
    } else {
      // Enums.getIfPresent matches the exact constant name, so a lower-case 'relevance' is
      // rejected with an IllegalArgumentApiException rather than mapped.
      return Enums.getIfPresent(SortType.class, sortBy).toJavaUtil()
          .orElseThrow(() -> new IllegalArgumentApiException("Sort type: '" + sortBy + "' is unknown!"));
    }
  }

  @Nonnull
  private ImmutableList<SearchTeaser> convertToSearchTeasers(ImmutableList<FederatedSearchResultEntry> searchResultEntries) {
    // With no entries, no converter is requested from the factory.
    if (searchResultEntries.isEmpty()) {
      return ImmutableList.of();
    }
    // Entries the converter maps to null are dropped; the rest keep the service's order.
    return FluentIterable.from(searchResultEntries).transform(_searchTeaserConverterFactory.converter()).filter(Predicates.notNull()).toList();
  }

  /**
   * Suggests elements of the requested types by name for the given search string.
   */
  @RequestMapping(value = "/suggest", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  @Operation(description = "Suggests elements for name by the given searchstring")
  public SuggestResult suggest(@RequestParam(value = "query", required = false, defaultValue = "") String searchString,
      @RequestParam(value = "type", required = false, defaultValue = "ALL") String[] types,
      @RequestParam(value = "excludeType", required = false) String[] excludeTypes,
      @RequestParam(value = "sortBy", required = false, defaultValue = "ACTIVITY") String sortBy,
      @RequestParam(value = "includePersonJabberPresence", required = false, defaultValue = "false") boolean includePersonJabberPresence,
      @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
      @RequestParam(value = "count", required = false, defaultValue = "10") int count, @AuthorizedContext AuthorizationContext authContext) {
    // sortBy defaults to ACTIVITY here, unlike search, which derives its default from the query;
    // an unknown name fails before any query runs.
    final Optional<SortType> sort = Enums.getIfPresent(SortType.class, sortBy).toJavaUtil();
    if (!sort.isPresent()) {
      throw new IllegalArgumentApiException("Sort type: '" + sortBy + "' is unknown!");
    }
    final de.braretix.onx.searchnew.shared.model.SearchResult<SuggestModel<?, ?>> result =
        _searchService.suggest(searchString, null,
            ImmutableSet
                .copyOf(Sets.difference(convertToFilterTypes(authContext, types), convertToFilterTypes(authContext, excludeTypes))),
            sort.get(), null, offset, count, authContext);
    // The presence flag and auth context go to the converter, so teaser content can depend on both
    // the caller and includePersonJabberPresence.
    return new SuggestResult(searchString, offset, count, result.getNumberOfResults(),
        convertToSuggestTeasers(result.getResults(), includePersonJabberPresence, authContext));
  }

  @Nonnull
  private ImmutableSet<FilterType> convertToFilterTypes(SearchAuthorizationCheckContext authCtx, @Nullable String[] filterTypes) {
    // A missing parameter, such as an absent excludeType, yields an empty set, so nothing is
    // subtracted.
    if (filterTypes == null) {
      return ImmutableSet.of();
    }
    final ImmutableSet.Builder<FilterType> result = ImmutableSet.builder();
    for (final String type : filterTypes) {
      final FilterType filterType = FilterTypes.getByTypeName(type);
      // ALL expands to every type configured for this caller except ALL itself, and the loop then
      // stops. Entries after ALL are never looked up, so ['ALL', 'bogus'] succeeds while ['bogus',
      // 'ALL'] fails on the unknown name.
      if (StaticFilterType.ALL.equals(filterType)) {
        result.addAll(Sets.filter(_filterConfiguration.getOrderedFilterTypes(authCtx),
            Predicates.not(Predicates.equalTo(StaticFilterType.ALL))));
        break;
      } else if (filterType == null) {
        throw new IllegalArgumentApiException("Filter type: '" + type + "' is unknown!");
      } else {
        // The builder collapses duplicates into one entry and keeps the order of first occurrence.
        result.add(filterType);
      }
    }
    return result.build();
  }

  @Nonnull
  private ImmutableList<SuggestTeaser> convertToSuggestTeasers(@Nullable ImmutableList<SuggestModel<?, ?>> suggestModels,
      boolean includePersonJabberPresence, AuthorizationContext authContext) {
    // An empty result gives an empty teaser list without building a converter.
    if (CollectionUtil.isEmpty(suggestModels)) {
      return ImmutableList.of();
    }
    // Models the converter maps to null are left out; the remaining teasers keep the service's
    // order.
    return FluentIterable.from(suggestModels).transform(_suggestTeaserConverterFactory.converter(includePersonJabberPresence, authContext))
        .filter(Predicates.notNull()).toList();
  }

  /**
   * List of all filter types necessary for the search.
   */
  @RequestMapping(value = "/filterTypes", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  @Operation(description = "Lists all available filter types required for the search.")
  public ImmutableList<String> filterTypes(@AuthorizedContext AuthorizationContext authCtx) {
    final ImmutableList.Builder<String> builder = ImmutableList.builder();
    // The set depends on the caller's context, and its iteration order is the order of the
    // returned list.
    final Set<FilterType> filterTypes = _filterConfiguration.getOrderedFilterTypes(authCtx);
    for (final FilterType filterType : filterTypes) {
      // Only the constant name of getType() is returned, not the FilterType object itself.
      builder.add(filterType.getType().name());
    }
    return builder.build();
  }

  /**
   * Trigger a full search reindex.
   */
  @RequestMapping(value = "/reindex", method = RequestMethod.POST)
  @ResponseBody
  @Nonnull
  @Operation(description = "Trigger a full search reindex. Current index is deleted first.")
  public ResponseStatus reindex(@AuthorizedContext AuthorizationContext authContext) {
    // The permission check runs before either reindex call and must stay first.
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    // Uses every filter type known to the search service, not the caller-scoped configuration used
    // elsewhere in this controller.
    _searchIndexService.fullImport(_searchService.getAllFilterTypes(), true);
    // Chat content is reindexed separately, after the search index import has returned.
    _chatServiceInternalApiConnector.reindexAll();
    return ResponseStatus.SUCCESS;
  }
}
