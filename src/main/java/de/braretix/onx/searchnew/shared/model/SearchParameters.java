package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Everything that describes one search: text, filter type, context, sort order, sub filters, provider and
 * facets. Immutable; the with methods return changed copies.
 */
public class SearchParameters implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Notified when the search parameters of a view change.
   */
  public interface SearchParametersChangedListener {

    void onSearchParametersChanged(@Nonnull SearchParameters searchParameters);
  }

  private String _text;

  private FilterType _filterType;

  private SearchContext _searchContext;

  private GlobalId _contextId;

  /**
   * Never null: the constructors and withContextHierarchy turn null into an empty list.
   */
  private ImmutableList<EntityId> _contextHierarchy = ImmutableList.of();

  private SortType _sortType;

  /**
   * Never null, in the same way as the hierarchy.
   */
  private ImmutableSet<SubFilter> _subfilter = ImmutableSet.of();

  private SearchProviderId _searchProvider;

  private SearchFacetParameters _searchFacets;

  private HistoryToken _token;

  private boolean _navigatorSearch;

  private EntityType _navigatorRootEntityType;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchParameters() {
    super();
  }

  public SearchParameters(@Nullable final String text, @Nullable final FilterType filterType,
      @Nullable final SearchContext searchContext, @Nullable final GlobalId contextId,
      @Nullable final List<EntityId> contextHierarchy, @Nullable final SortType sortType,
      @Nullable final Set<? extends SubFilter> subfilter, @Nullable final SearchProviderId searchProvider,
      @Nullable final SearchFacetParameters searchFacets) {
    this(text, filterType, searchContext, contextId, contextHierarchy, sortType, subfilter, searchProvider, searchFacets,
        null, false, null);
  }

  public SearchParameters(@Nullable final String text, @Nullable final FilterType filterType,
      @Nullable final SearchContext searchContext, @Nullable final GlobalId contextId,
      @Nullable final List<EntityId> contextHierarchy, @Nullable final SortType sortType,
      @Nullable final Set<? extends SubFilter> subfilter, @Nullable final SearchProviderId searchProvider,
      @Nullable final SearchFacetParameters searchFacets, @Nullable final HistoryToken token) {
    this(text, filterType, searchContext, contextId, contextHierarchy, sortType, subfilter, searchProvider, searchFacets,
        token, false, null);
  }

  public SearchParameters(@Nullable final String text, @Nullable final FilterType filterType,
      @Nullable final SearchContext searchContext, @Nullable final GlobalId contextId,
      @Nullable final List<EntityId> contextHierarchy, @Nullable final SortType sortType,
      @Nullable final Set<? extends SubFilter> subfilter, @Nullable final SearchProviderId searchProvider,
      @Nullable final SearchFacetParameters searchFacets, final boolean navigatorSearch,
      @Nullable final EntityType navigatorRootEntityType) {
    this(text, filterType, searchContext, contextId, contextHierarchy, sortType, subfilter, searchProvider, searchFacets,
        null, navigatorSearch, navigatorRootEntityType);
  }

  private SearchParameters(@Nullable final String text, @Nullable final FilterType filterType,
      @Nullable final SearchContext searchContext, @Nullable final GlobalId contextId,
      @Nullable final List<EntityId> contextHierarchy, @Nullable final SortType sortType,
      @Nullable final Set<? extends SubFilter> subfilter, @Nullable final SearchProviderId searchProvider,
      @Nullable final SearchFacetParameters searchFacets, @Nullable final HistoryToken token, final boolean navigatorSearch,
      @Nullable final EntityType navigatorRootEntityType) {
    _text = text;
    _filterType = filterType;
    _searchContext = searchContext;
    _contextId = contextId;
    // Null lists and sets become empty ones. Given ones are copied, so the caller's later changes
    // do not reach these parameters.
    _contextHierarchy = contextHierarchy != null ? ImmutableList.copyOf(contextHierarchy) : ImmutableList.<EntityId>of();
    _sortType = sortType;
    _subfilter = subfilter != null ? ImmutableSet.<SubFilter>copyOf(subfilter) : ImmutableSet.<SubFilter>of();
    _searchProvider = searchProvider;
    _searchFacets = searchFacets;
    _token = token;
    _navigatorSearch = navigatorSearch;
    _navigatorRootEntityType = navigatorRootEntityType;
  }

  @Nonnull
  private SearchParameters copy() {
    // The with methods change only the copy this returns. The fields are not final because those
    // methods assign into the copy, and this object is never changed after construction.
    return new SearchParameters(_text, _filterType, _searchContext, _contextId, _contextHierarchy, _sortType, _subfilter,
        _searchProvider, _searchFacets, _token, _navigatorSearch, _navigatorRootEntityType);
  }

  // ----------------------------------------------------------------------------------------- getters

  @CheckForNull
  public String getText() {
    return _text;
  }

  /**
   * True if the text has other characters than white space.
   */
  public boolean hasText() {
    // Example: "  " gives false, " a " gives true.
    return _text != null && !_text.trim().isEmpty();
  }

  @CheckForNull
  public FilterType getFilterType() {
    return _filterType;
  }

  /**
   * The filter type; {@link StaticFilterType#ALL} if none is set.
   */
  @Nonnull
  public FilterType getFilterTypeOrAll() {
    return _filterType != null ? _filterType : StaticFilterType.ALL;
  }

  public boolean hasFilter(@Nullable final FilterType filterType) {
    return Objects.equal(_filterType, filterType);
  }

  /**
   * True if a filter type other than ALL or a sub filter restricts the search.
   */
  public boolean hasFilterOrSubFilter() {
    // && binds tighter than ||. The result is true when a filter type other than ALL is set, or
    // when any sub filter is set, whatever the filter type.
    return _filterType != null && _filterType != StaticFilterType.ALL || !_subfilter.isEmpty();
  }

  @CheckForNull
  public SearchContext getSearchContext() {
    return _searchContext;
  }

  /**
   * The search context; {@link SearchContext#ENTIRE_PLATFORM} if none is set.
   */
  @Nonnull
  public SearchContext getSearchContextOrEntirePlatform() {
    return _searchContext != null ? _searchContext : SearchContext.ENTIRE_PLATFORM;
  }

  /**
   * The context with its id for the search service; null if no context is set.
   */
  @CheckForNull
  public SearchContextModel getSearchContextModel() {
    // Unlike synthesizeContextModel, this keeps a missing context missing instead of using the
    // entire platform.
    return _searchContext != null ? SearchContextModel.create(_searchContext, _contextId) : null;
  }

  /**
   * The context with its id; the entire platform if no context is set.
   */
  @Nonnull
  public SearchContextModel synthesizeContextModel() {
    return SearchContextModel.create(getSearchContextOrEntirePlatform(), _contextId);
  }

  /**
   * The entity or profile the context refers to.
   */
  @CheckForNull
  public GlobalId getContextId() {
    return _contextId;
  }

  @CheckForNull
  public EntityId getContextEntityId() {
    return _contextId instanceof EntityId ? (EntityId) _contextId : null;
  }

  @CheckForNull
  public ProfileId getContextProfileId() {
    return _contextId instanceof ProfileId ? (ProfileId) _contextId : null;
  }

  public boolean hasSameContextIdAs(@Nullable final SearchParameters other) {
    // A null other gives false; two missing ids count as the same.
    return other != null && Objects.equal(_contextId, other._contextId);
  }

  /**
   * The entities navigated through to reach the context entity, outermost first; never null.
   */
  @Nonnull
  public ImmutableList<EntityId> getContextHierarchy() {
    return _contextHierarchy;
  }

  @CheckForNull
  public SortType getSortType() {
    return _sortType;
  }

  /**
   * The sub filters; never null.
   */
  @Nonnull
  public ImmutableSet<SubFilter> getSubfilter() {
    return _subfilter;
  }

  /**
   * The id of the search provider; the built-in search if none is set.
   */
  @Nonnull
  public SearchProviderId getSearchProvider() {
    // Also the default when unset, so hasDefaultSearchProvider is true for parameters without a
    // provider.
    return _searchProvider != null ? _searchProvider : SearchProviderId.JUCO_ID;
  }

  public boolean hasDefaultSearchProvider() {
    return SearchProviderId.JUCO_ID.equals(getSearchProvider());
  }

  /**
   * The facets to return; the default facets if none are set.
   */
  @Nonnull
  public SearchFacetParameters getSearchFacets() {
    return _searchFacets != null ? _searchFacets : StaticSearchFacetParameters.DEFAULT_FACETS;
  }

  /**
   * The page the search belongs to (e.g. an entity or profile page); null for the search page.
   */
  @CheckForNull
  public HistoryToken getToken() {
    return _token;
  }

  public boolean isNavigatorSearch() {
    return _navigatorSearch;
  }

  @CheckForNull
  public EntityType getNavigatorRootEntityType() {
    return _navigatorRootEntityType;
  }

  // ------------------------------------------------------------------------------- sub filter getters

  @CheckForNull
  public DateSubFilter getDateSubfilter() {
    // Null if no sub filter of this kind is set. With several, the first in the set's iteration
    // order.
    return (DateSubFilter) SubFilterSelector.skipAll().selectDateSubFilter().first(_subfilter, null);
  }

  @CheckForNull
  public ArchiveSubFilter getArchiveSubfilter() {
    return (ArchiveSubFilter) SubFilterSelector.skipAll().selectArchiveSubFilter().first(_subfilter, null);
  }

  @CheckForNull
  public BlockSubFilter getBlockedSubfilter() {
    return (BlockSubFilter) SubFilterSelector.skipAll().selectBlockedSubFilter().first(_subfilter, null);
  }

  @CheckForNull
  public ModificationDateSubFilter getModificationDateSubfilter() {
    return (ModificationDateSubFilter) SubFilterSelector.skipAll().selectModificationDateSubFilter().first(_subfilter, null);
  }

  @CheckForNull
  public PersonRoleSubFilter getPersonRoleSubfilter() {
    return (PersonRoleSubFilter) SubFilterSelector.skipAll().selectPersonRoleSubFilter().first(_subfilter, null);
  }

  @CheckForNull
  public TagSubFilter getTagSubfilter() {
    return (TagSubFilter) SubFilterSelector.skipAll().selectTagSubFilter().first(_subfilter, null);
  }

  @CheckForNull
  public ProfileAttributeSubFilter getProfileAttributeSubFilter(@Nonnull final String name) {
    // Only the filter for the given attribute name; filters of other attributes are skipped.
    return (ProfileAttributeSubFilter) SubFilterSelector.skipAll().selectProfileAttributeSubFilter(name).first(_subfilter, null);
  }

  @CheckForNull
  public EntityDynamicAttributeSubFilter getEntityDynamicAttributeSubFilter(@Nonnull final DynamicAttributeId attributeId) {
    return (EntityDynamicAttributeSubFilter) SubFilterSelector.skipAll().selectEntityDynamicAttributeSubFilter(attributeId)
        .first(_subfilter, null);
  }

  // --------------------------------------------------------------------------- configuration based

  /**
   * True if the filter type is an entity type with a duration (start and end date).
   */
  public boolean hasDurationTimeActivatedFilter(@Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(_filterType);
    // A filter type without an entity type gives false without asking the configuration.
    return entityType != null
        && searchConfigurationProvider.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF;
  }

  /**
   * Relevance needs a text, the time orders need an entity type with a duration, the publication and
   * expiration orders an entity type; activity and alphabetical order are always supported.
   */
  public boolean isSortTypeSupported(@Nonnull final SearchConfigurationProvider searchConfigurationProvider,
      @Nonnull final SortType sortType) {
    // sortType must not be null: a switch on a null enum throws NullPointerException.
    switch (sortType) {
      case RELEVANCE:
        return hasText();
      case TIME_ASCENDING:
      case TIME_DESCENDING:
        return hasDurationTimeActivatedFilter(searchConfigurationProvider);
      case PUBLICATION_DATE:
      case EXPIRATION_DATE:
        // instanceof is false for null, so without a filter type these two orders are unsupported.
        return _filterType instanceof EntityFilterType;
      default:
        // Every other sort type, including any added later, counts as supported.
        return true;
    }
  }

  /**
   * Upcoming first for entity types with a duration, relevance for text searches, else the latest activity.
   */
  @Nonnull
  public SortType getDefaultSortType(@Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
    // The duration check comes first, so a text search on an entity type with a duration still
    // defaults to the time order, not relevance.
    if (hasDurationTimeActivatedFilter(searchConfigurationProvider)) {
      return SortType.TIME_ASCENDING;
    }
    // Example: the text " " counts as no text and gives ACTIVITY.
    return hasText() ? SortType.RELEVANCE : SortType.ACTIVITY;
  }

  /**
   * Upcoming entities for entity types with a duration; the not archived items where the archive filter is
   * shown (for documents only if the configuration asks for it).
   */
  @Nonnull
  public ImmutableSet<SubFilter> getDefaultSubfilter(@Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
    final ImmutableSet.Builder<SubFilter> result = ImmutableSet.builder();
    if (hasDurationTimeActivatedFilter(searchConfigurationProvider)) {
      // Both defaults can apply. A type with a duration that also shows the archive filter gets
      // FUTURE and NON_ARCHIVED.
      result.add(DateSubFilter.FUTURE);
    }
    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(_filterType);
    // && binds tighter than ||. Either the entity type shows the archive filter, or all three
    // hold: documents are selected, the configuration asks for the default, and the archive facet
    // group applies.
    if (entityType != null && searchConfigurationProvider.isShowArchivedSearchFilter(entityType)
        || StaticFilterType.DOCUMENTS.equals(_filterType) && searchConfigurationProvider.useDefaultArchivedFilterForDocuments()
        && StaticSearchFacet.Group.ARCHIVE.applyFor(searchConfigurationProvider, _filterType)) {
      result.add(ArchiveSubFilter.NON_ARCHIVED);
    }
    return result.build();
  }

  // -------------------------------------------------------------------------------------- with

  @Nonnull
  public SearchParameters withText(@Nullable final String text) {
    final SearchParameters result = copy();
    result._text = text;
    return result;
  }

  @Nonnull
  public SearchParameters withFilter(@Nullable final FilterType filterType) {
    final SearchParameters result = copy();
    result._filterType = filterType;
    return result;
  }

  @Nonnull
  public SearchParameters withSearchContext(@Nullable final SearchContext searchContext) {
    final SearchParameters result = copy();
    result._searchContext = searchContext;
    return result;
  }

  /**
   * The narrower "my content" contexts fall back to "my content", a missing context to the entire platform.
   */
  @Nonnull
  public SearchParameters withDefaultSearchContext() {
    final SearchContext context = getSearchContextOrEntirePlatform();
    // Example: ADMIN becomes MY_CONTENT and ENTITY stays. A missing context is set to
    // ENTIRE_PLATFORM explicitly.
    return withSearchContext(context.isMyContentContext() ? SearchContext.MY_CONTENT : context);
  }

  /**
   * Sets the context id to the given entity; the context itself is kept.
   */
  @Nonnull
  public SearchParameters withEntityId(@Nullable final EntityId entityId) {
    final SearchParameters result = copy();
    // Replaces any context id, a profile id too; the context is not switched to an entity context.
    result._contextId = entityId;
    return result;
  }

  @Nonnull
  public SearchParameters withContextHierarchy(@Nullable final List<EntityId> contextHierarchy) {
    final SearchParameters result = copy();
    result._contextHierarchy = contextHierarchy != null ? ImmutableList.copyOf(contextHierarchy) : ImmutableList.<EntityId>of();
    return result;
  }

  @Nonnull
  public SearchParameters withSortType(@Nullable final SortType sortType) {
    final SearchParameters result = copy();
    result._sortType = sortType;
    return result;
  }

  /**
   * Sorts the way a child entity teaser list is sorted: by activity or by publication date; the default and the
   * random order keep the sort type of these parameters (a search result page cannot be random).
   */
  @Nonnull
  public SearchParameters withChildEntityTeaserSortType(@Nonnull final ChildEntityTeaserSortType childEntityTeaserSortType) {
    final SortType sortType = childEntityTeaserSortType.accept(new ChildEntityTeaserSortType.Visitor<SortType>() {

      @Override
      public SortType visitDefault() {
        return _sortType;
      }

      @Override
      public SortType visitRandom() {
        return _sortType;
      }

      @Override
      public SortType visitSortByActivity() {
        return SortType.ACTIVITY;
      }

      @Override
      public SortType visitSortByPublicationDate() {
        return SortType.PUBLICATION_DATE;
      }
    });
    return withSortType(sortType);
  }

  @Nonnull
  public SearchParameters withoutSortType() {
    return withSortType(null);
  }

  @Nonnull
  public SearchParameters withSubfilters(@Nullable final Set<? extends SubFilter> subfilter) {
    final SearchParameters result = copy();
    result._subfilter = subfilter != null ? ImmutableSet.<SubFilter>copyOf(subfilter) : ImmutableSet.<SubFilter>of();
    return result;
  }

  @Nonnull
  public SearchParameters withAdditionalSubfilter(@Nonnull final SubFilter subfilter) {
    // Equal sub filters are kept once, and the one already present wins. Since all
    // PublicationDateFilters are equal, adding one with another moment leaves the old one in
    // place.
    return withSubfilters(ImmutableSet.<SubFilter>builder().addAll(_subfilter).add(subfilter).build());
  }

  /**
   * Replaces the sub filters with the default sub filters of the filter type.
   */
  @Nonnull
  public SearchParameters withDefaultSubfilter(@Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
    return withSubfilters(getDefaultSubfilter(searchConfigurationProvider));
  }

  /**
   * Replaces sort type and sub filters with the defaults of the filter type.
   */
  @Nonnull
  public SearchParameters withDefaultSortTypeAndSubfilter(@Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
    // getDefaultSortType runs on this, not on the result. The outcome is the same because
    // withDefaultSubfilter changes neither text nor filter type.
    return withDefaultSubfilter(searchConfigurationProvider).withSortType(getDefaultSortType(searchConfigurationProvider));
  }

  @Nonnull
  public SearchParameters withSearchProvider(@Nonnull final SearchProvider searchProvider) {
    final SearchParameters result = copy();
    // Only the provider's id is kept.
    result._searchProvider = searchProvider.getId();
    return result;
  }

  @Nonnull
  public SearchParameters withSearchFacetParameters(@Nullable final SearchFacetParameters searchFacets) {
    final SearchParameters result = copy();
    result._searchFacets = searchFacets;
    return result;
  }

  @Nonnull
  public SearchParameters withHistoryToken(@Nullable final HistoryToken token) {
    final SearchParameters result = copy();
    result._token = token;
    return result;
  }

  @Nonnull
  public SearchParameters isNavigatorSearch(final boolean navigatorSearch) {
    // Returns a changed copy like the with methods; this object keeps its flag.
    final SearchParameters result = copy();
    result._navigatorSearch = navigatorSearch;
    return result;
  }

  @Nonnull
  public SearchParameters withNavigatorRootEntityType(@Nullable final EntityType navigatorRootEntityType) {
    final SearchParameters result = copy();
    result._navigatorRootEntityType = navigatorRootEntityType;
    return result;
  }

  /**
   * Fills the parts that are not set from the fallback. Without a sort type the fallback's sort type is
   * taken if supported, else the default sort type; the fallback's sub filters are taken only together with
   * its filter type.
   */
  @Nonnull
  public SearchParameters withFallbacks(@Nonnull final SearchConfigurationProvider searchConfigurationProvider,
      @Nonnull final SearchParameters fallback) {
    final SearchParameters result = copy();
    // Only null counts as unset: an empty text is kept, not replaced.
    if (result._text == null) {
      result._text = fallback._text;
    }
    if (result._filterType == null) {
      result._filterType = fallback._filterType;
      // The fallback's sub filters belong to its filter type. They come over only together with
      // it, and only if these parameters have none.
      if (result._subfilter.isEmpty()) {
        result._subfilter = fallback._subfilter;
      }
    }
    if (result._searchContext == null) {
      result._searchContext = fallback._searchContext;
    }
    if (result._contextId == null) {
      result._contextId = fallback._contextId;
    }
    // An empty hierarchy counts as unset.
    if (result._contextHierarchy.isEmpty()) {
      result._contextHierarchy = fallback._contextHierarchy;
    }
    if (result._searchProvider == null) {
      result._searchProvider = fallback._searchProvider;
    }
    if (result._searchFacets == null) {
      result._searchFacets = fallback._searchFacets;
    }
    if (result._token == null) {
      result._token = fallback._token;
    }
    // The navigator search flag is a plain boolean and is never taken from the fallback.
    if (result._navigatorRootEntityType == null) {
      result._navigatorRootEntityType = fallback._navigatorRootEntityType;
    }
    // Done last so the support check and the default see the merged text and filter type. Example:
    // with no text on either side, a fallback RELEVANCE is unsupported and the default order is
    // used instead.
    if (result._sortType == null) {
      result._sortType = fallback._sortType != null && result.isSortTypeSupported(searchConfigurationProvider, fallback._sortType)
          ? fallback._sortType
          : result.getDefaultSortType(searchConfigurationProvider);
    }
    return result;
  }

  // -------------------------------------------------------------------------------- comparison

  /**
   * True if both describe the same search: same text, filter type, context, sort type, sub filters and
   * provider (missing filter type, context and provider count as their defaults).
   */
  public boolean isEqualTo(@Nullable final SearchParameters other) {
    if (other == null) {
      return false;
    }
    // Example: " foo " equals "foo", and a null text equals "". A missing sort type differs from
    // an explicit one, even its default. Hierarchy, facets, token and navigator fields are
    // ignored.
    return Objects.equal(normalizedText(), other.normalizedText())
        && getFilterTypeOrAll().equals(other.getFilterTypeOrAll())
        && getSearchContextOrEntirePlatform() == other.getSearchContextOrEntirePlatform()
        && Objects.equal(_contextId, other._contextId)
        && _sortType == other._sortType
        && _subfilter.equals(other._subfilter)
        && getSearchProvider().equals(other.getSearchProvider());
  }

  @Nonnull
  private String normalizedText() {
    // Null becomes "", so it compares equal to an empty or blank text.
    return _text != null ? _text.trim() : "";
  }

  @Override
  public int hashCode() {
    // Covers every field, unlike isEqualTo; here a null filter type and ALL differ.
    return Objects.hashCode(_text, _filterType, _searchContext, _contextId, _contextHierarchy, _sortType, _subfilter,
        _searchProvider, _searchFacets, _token, Boolean.valueOf(_navigatorSearch), _navigatorRootEntityType);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SearchParameters)) {
      return false;
    }
    final SearchParameters other = (SearchParameters) obj;
    // Strict field by field comparison: missing values are not replaced by their defaults.
    return Objects.equal(_text, other._text) && Objects.equal(_filterType, other._filterType)
        && _searchContext == other._searchContext && Objects.equal(_contextId, other._contextId)
        && _contextHierarchy.equals(other._contextHierarchy) && _sortType == other._sortType
        && _subfilter.equals(other._subfilter) && Objects.equal(_searchProvider, other._searchProvider)
        && Objects.equal(_searchFacets, other._searchFacets) && _token == other._token
        && _navigatorSearch == other._navigatorSearch && Objects.equal(_navigatorRootEntityType, other._navigatorRootEntityType);
  }

  @Override
  public String toString() {
    // Unset fields are left out of the text.
    return MoreObjects.toStringHelper(this).omitNullValues().add("text", _text).add("filterType", _filterType)
        .add("searchContext", _searchContext).add("contextId", _contextId).add("contextHierarchy", _contextHierarchy)
        .add("sortType", _sortType).add("subfilter", _subfilter).add("searchProvider", _searchProvider)
        .add("searchFacets", _searchFacets).add("token", _token).add("navigatorSearch", _navigatorSearch)
        .add("navigatorRootEntityType", _navigatorRootEntityType).toString();
  }
}
