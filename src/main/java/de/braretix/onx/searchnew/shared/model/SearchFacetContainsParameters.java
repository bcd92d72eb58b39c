/*
 * Parameters asking for the values of one facet that contain a given text. It holds the facet and
 * the text, and the visitor dispatch sends it to the facet-contains case. Equality and hash cover
 * both fields, so identical requests compare equal.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * Asks for the values of one facet that contain the given text (search within a facet's selection).
 */
public class SearchFacetContainsParameters implements SearchFacetParameters {

  private static final long serialVersionUID = 1L;

  private SearchFacet _searchFacet;

  private String _facetContainsString;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchFacetContainsParameters() {
    super();
  }

  public SearchFacetContainsParameters(@Nonnull final SearchFacet searchFacet, @Nonnull final String facetContainsString) {
    _searchFacet = searchFacet;
    // The text is stored as given, with no trimming or case change. "Ab" and "ab" therefore make
    // different parameters.
    _facetContainsString = facetContainsString;
  }

  @Nonnull
  public SearchFacet getSearchFacet() {
    return _searchFacet;
  }

  @Nonnull
  public String getFacetContainsString() {
    return _facetContainsString;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    // Sends this object to the visitor's facet-contains case, unlike the facet visitors, which use
    // overloaded visit methods.
    return visitor.visitSearchFacetContains(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_searchFacet, _facetContainsString);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SearchFacetContainsParameters)) {
      return false;
    }
    final SearchFacetContainsParameters other = (SearchFacetContainsParameters) obj;
    // Equal only when the facets are equal by their own equals and the texts match exactly.
    // hashCode combines the same two fields, so the two stay consistent.
    return Objects.equal(_searchFacet, other._searchFacet) && Objects.equal(_facetContainsString, other._facetContainsString);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("searchFacet", _searchFacet).add("facetContainsString", _facetContainsString)
        .toString();
  }
}
