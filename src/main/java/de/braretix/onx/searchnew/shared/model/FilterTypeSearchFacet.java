package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * A facet counting the hits of one filter type.
 */
public interface FilterTypeSearchFacet extends SearchFacet {

  /**
   * The filter type whose hits this facet counts; never null.
   */
  @Nonnull
  FilterType getFilterType();
}
