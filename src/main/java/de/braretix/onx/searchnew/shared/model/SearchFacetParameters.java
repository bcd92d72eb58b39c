package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Which facets a search should return: the default facets, none, a custom set, or the values of one facet
 * containing a text.
 */
public interface SearchFacetParameters extends Serializable {

  /**
   * Visitor over the kinds of facet parameters.
   */
  interface Visitor<T> {

    T visitSearchFacetContains(@Nonnull SearchFacetContainsParameters searchFacetContainsParameters);

    /**
     * The default and no facet parameters carry no data, so their methods take no argument.
     */
    T visitDefaultFacets();

    T visitNoFacets();

    T visitCustomFacets(@Nonnull CustomSearchFacetParameters customSearchFacetParameters);
  }

  <T> T accept(@Nonnull Visitor<T> visitor);
}
