package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The counts of one facet in a search result.
 */
public interface SearchFacetCounts extends Serializable {

  /**
   * How the facet values are ordered: by count (highest first) or by the value itself.
   */
  enum FacetSortType {
    COUNTS,
    INDEX
  }

  /**
   * Visitor over the kinds of facet counts.
   */
  interface SearchFacetCountsVisitor<T> {

    /**
     * One method per kind of counts; a new kind needs a method here.
     */
    T visit(@Nonnull SimpleSearchFacetCounts simpleSearchFacetCounts);

    T visit(@Nonnull PersonModelSearchFacetCounts personModelSearchFacetCounts);
  }

  @Nonnull
  FacetSortType getSortType();

  <T> T accept(@Nonnull SearchFacetCountsVisitor<T> visitor);
}
