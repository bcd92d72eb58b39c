package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts search parameters to and from the parameters of the search history token (types "SSSLLSSS"):
 * text, filter type name, context name, context id, sort type id, encoded sub filters, provider id and view
 * type.
 */
public final class SearchTokenUtil {

  /**
   * Positions in the token parameter list. They must match the order toSearchTokenParamArray
   * writes, and moving one breaks existing tokens. The view type is written after the provider but
   * not read here.
   */
  private static final int INDEX_TEXT = 0;
  private static final int INDEX_FILTER_TYPE = 1;
  private static final int INDEX_CONTEXT = 2;
  private static final int INDEX_CONTEXT_ID = 3;
  private static final int INDEX_SORT_TYPE = 4;
  private static final int INDEX_SUBFILTER = 5;
  private static final int INDEX_PROVIDER = 6;

  private SearchTokenUtil() {
    // utility class
  }

  /**
   * Parameters of a plain search over all filter types of the whole platform with the built-in search.
   */
  @Nonnull
  public static SearchParameters defaultSearchParameters() {
    return new SearchParameters(null, StaticFilterType.ALL, SearchContext.ENTIRE_PLATFORM, null, null, null, null,
        SearchProviderId.JUCO_ID, StaticSearchFacetParameters.DEFAULT_FACETS);
  }

  @Nonnull
  public static Object[] toSearchTokenParamArray(@Nonnull final SearchParameters parameters,
      @Nullable final SearchResultViewType viewType) {
    final FilterType filterType = parameters.getFilterType();
    final SearchContext context = parameters.getSearchContext();
    final GlobalId contextId = parameters.getContextId();
    final SortType sortType = parameters.getSortType();
    // Null marks an absent or default value, so the default provider and the default view type are
    // left out of the token. Context and sort ids go in as Long, matching the casts when reading.
    return new Object[] {
        parameters.getText(),
        filterType != null ? filterType.getName() : null,
        context != null ? context.name() : null,
        contextId != null ? Long.valueOf(contextId.getId()) : null,
        sortType != null ? Long.valueOf(sortType.getId()) : null,
        SearchSubFilterEncoder.encode(parameters.getSubfilter()),
        parameters.hasDefaultSearchProvider() ? null : parameters.getSearchProvider().getId(),
        viewType != null && viewType != SearchResultViewType.getDefault() ? viewType.name() : null };
  }

  /**
   * Reads the parameters of a search history token. The context id is an entity id for the entity contexts
   * (the given current entity if the token has none) and a profile id for the "my content" contexts.
   */
  @Nonnull
  public static SearchParameters convertParamsToSearchParameters(@Nullable final List<?> params,
      @Nullable final EntityId currentEntityId) {
    // Each value is cast to the type of its position. A value of another type throws
    // ClassCastException.
    final String text = (String) get(params, INDEX_TEXT);
    final FilterType filterType = FilterTypes.valueOf((String) get(params, INDEX_FILTER_TYPE));
    final SearchContext context = SearchContext.getByName((String) get(params, INDEX_CONTEXT));
    final Long contextId = (Long) get(params, INDEX_CONTEXT_ID);
    final SortType sortType = SortType.getById((Long) get(params, INDEX_SORT_TYPE));
    // Needs the filter type read above, because entity specific sub filters depend on its entity
    // type.
    final Set<SubFilter> subfilter = getSubFilter(params, filterType, INDEX_SUBFILTER);
    final String provider = (String) get(params, INDEX_PROVIDER);
    // Facets are not in the token and always reset to DEFAULT_FACETS. A missing provider parameter
    // gives null, not the built-in id.
    return new SearchParameters(text, filterType, context, toContextId(context, contextId, currentEntityId), null, sortType,
        subfilter, provider != null ? new SearchProviderId(provider) : null, StaticSearchFacetParameters.DEFAULT_FACETS);
  }

  /**
   * Decodes the sub filters at the given index of the token parameters; entity specific sub filters need
   * the filter type to be an entity type.
   */
  @Nonnull
  public static Set<SubFilter> getSubFilter(@Nullable final List<?> params, @Nullable final FilterType filterType, final int index) {
    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(filterType);
    return SearchSubFilterEncoder.decode((String) get(params, index), entityType);
  }

  @CheckForNull
  private static GlobalId toContextId(@Nullable final SearchContext context, @Nullable final Long contextId,
      @Nullable final EntityId currentEntityId) {
    // The "my content" contexts read the id as a profile id and never fall back to the current
    // entity.
    if (context != null && context.isMyContentContext()) {
      return contextId != null ? new ProfileId(contextId.longValue()) : null;
    }
    // Every other context with an id gets an entity id, ENTIRE_PLATFORM included.
    if (contextId != null) {
      return new EntityId(contextId.longValue());
    }
    // Only entity contexts without an id use the current entity. For example, ENTITY with no id
    // and current entity 42 gives entity 42.
    return context == SearchContext.ENTITY || context == SearchContext.ENTITY_AND_SUBENTITIES ? currentEntityId : null;
  }

  @CheckForNull
  private static Object get(@Nullable final List<?> params, final int index) {
    // Accepts a null list and lists shorter than the index, so tokens with fewer trailing
    // parameters still read, with null for the missing values.
    return params != null && params.size() > index ? params.get(index) : null;
  }
}
