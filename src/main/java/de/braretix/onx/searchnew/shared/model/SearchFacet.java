package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Predicate;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A facet of a search: a count (facet query) or a list of value counts (facet field) returned with the
 * search result. The facet name is the key of the facet in the Solr response.
 */
public interface SearchFacet extends Serializable {

  /**
   * Visitor over the kinds of search facets.
   */
  interface Visitor<T> {

    /**
     * Each accept passes this with its own static type, which picks the matching overload. A new
     * facet kind needs a method here and handling in every visitor.
     */
    T visit(@Nonnull StaticSearchFacet facet);

    T visit(@Nonnull SearchContextFacet facet);

    T visit(@Nonnull CommonFilterTypeSearchFacet facet);

    T visit(@Nonnull EntityFilterTypeSearchFacet facet);

    T visit(@Nonnull EntityDynamicAttributeSearchFacet facet);

    T visit(@Nonnull EntityStatusSearchFacet facet);

    T visit(@Nonnull ProfileAttributeSearchFacet facet);
  }

  /**
   * Key of the facet in the Solr request and response.
   */
  @Nonnull
  String getFacetName();

  /**
   * Whether the facet is shown when a single filter type is selected.
   */
  @Nonnull
  Predicate<FilterType> applyForFilterType(@Nonnull SearchConfigurationProvider searchConfigurationProvider);

  /**
   * Whether the facet is shown when no single filter type (or ALL) is selected.
   */
  boolean applyWithoutFilterType(@Nonnull SearchConfigurationProvider searchConfigurationProvider);

  <T> T accept(@Nonnull Visitor<T> visitor);
}
