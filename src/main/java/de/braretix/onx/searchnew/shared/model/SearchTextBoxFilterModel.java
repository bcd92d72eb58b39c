package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One configured filter of the search text box: which provider, context and filter type a search from the
 * text box uses, optionally restricted to one search field and as wildcard search.
 */
public class SearchTextBoxFilterModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private SearchTextBoxFilterId _id;

  private SearchContext _searchContext;

  private SearchProviderId _searchProviderId;

  private FilterType _filterType;

  /**
   * The search field name and the wildcard flag are not put into toSearchParameters. Callers read
   * them through the getters.
   */
  private String _searchFieldName;

  private boolean _wildcardSearch;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchTextBoxFilterModel() {
    super();
  }

  public SearchTextBoxFilterModel(@Nonnull final SearchTextBoxFilterId id, @Nonnull final SearchContext searchContext,
      @Nonnull final SearchProviderId searchProviderId, @Nonnull final FilterType filterType,
      @Nullable final String searchFieldName, final boolean wildcardSearch) {
    _id = id;
    _searchContext = searchContext;
    _searchProviderId = searchProviderId;
    _filterType = filterType;
    _searchFieldName = searchFieldName;
    _wildcardSearch = wildcardSearch;
  }

  @Nonnull
  public SearchTextBoxFilterId getId() {
    return _id;
  }

  @CheckForNull
  public String getSearchFieldName() {
    return _searchFieldName;
  }

  public boolean isWildcardSearch() {
    return _wildcardSearch;
  }

  /**
   * The parameters of a search with this filter (without text); the entity contexts refer to the given
   * entity.
   */
  @Nonnull
  public SearchParameters toSearchParameters(@Nullable final EntityId contextEntityId) {
    // ENTITY and ENTITY_AND_SUBENTITIES need an entity. Without one, the search falls back to
    // ENTIRE_PLATFORM with no context id. Other contexts are kept as they are and never get an
    // entity id.
    final boolean entityContext = _searchContext == SearchContext.ENTITY || _searchContext == SearchContext.ENTITY_AND_SUBENTITIES;
    final boolean withEntity = entityContext && contextEntityId != null;
    // Example: context ENTITY with entity 42 gives ENTITY and id 42, and with a null entity
    // ENTIRE_PLATFORM and no id. Text, sort type and sub filters stay null.
    return new SearchParameters(null, _filterType, withEntity || !entityContext ? _searchContext : SearchContext.ENTIRE_PLATFORM,
        withEntity ? contextEntityId : null, null, null, null, _searchProviderId, StaticSearchFacetParameters.DEFAULT_FACETS);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("searchContext", _searchContext)
        .add("searchProviderId", _searchProviderId).add("filterType", _filterType).add("searchFieldName", _searchFieldName)
        .add("wildcardSearch", _wildcardSearch).toString();
  }
}
