/*
 * Holds a fixed set of facets to request and dispatches to the visitor's custom-facets method. The
 * constructor copies the given facets into an immutable set, dropping duplicates by equals and
 * rejecting null elements, so later changes to the source iterable do not reach it.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Asks for exactly the given facets.
 */
public class CustomSearchFacetParameters implements SearchFacetParameters {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<SearchFacet> _searchFacets;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  CustomSearchFacetParameters() {
    super();
  }

  public CustomSearchFacetParameters(@Nonnull final Iterable<? extends SearchFacet> searchFacets) {
    _searchFacets = ImmutableSet.copyOf(searchFacets);
  }

  @Nonnull
  public ImmutableSet<SearchFacet> getSearchFacets() {
    return _searchFacets;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visitCustomFacets(this);
  }

  @Override
  public int hashCode() {
    return _searchFacets.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Set equality ignores order, so two instances built from the same facets in a different order
    // are equal.
    return this == obj || obj instanceof CustomSearchFacetParameters
        && _searchFacets.equals(((CustomSearchFacetParameters) obj)._searchFacets);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("searchFacets", _searchFacets).toString();
  }
}
