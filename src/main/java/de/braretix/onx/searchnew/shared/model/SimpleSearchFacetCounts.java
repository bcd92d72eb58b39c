package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Facet counts keyed by the facet value (for facet queries by the facet name), in the order Solr returned
 * them, with the highlighted form of values that matched a facet contains search.
 */
public class SimpleSearchFacetCounts implements SearchFacetCounts {

  /**
   * GWT serializes these fields, so they are not final. They stay null until the serializer or a
   * public constructor fills them.
   */
  private static final long serialVersionUID = 1L;

  private ImmutableMap<String, Long> _facetCounts;

  private ImmutableMap<String, String> _highlightedFacetValues;

  private FacetSortType _sortType;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SimpleSearchFacetCounts() {
    super();
  }

  public SimpleSearchFacetCounts(@Nonnull final Map<String, Long> facetCounts) {
    // No highlighted values, sorted by counts.
    this(facetCounts, ImmutableMap.<String, String>of(), FacetSortType.COUNTS);
  }

  public SimpleSearchFacetCounts(@Nonnull final Map<String, Long> facetCounts, @Nonnull final Map<String, String> highlightedFacetValues,
      @Nonnull final FacetSortType sortType) {
    // copyOf keeps the iteration order of the given map, and that order is the order of the
    // counts. It throws NullPointerException on null keys or values.
    _facetCounts = ImmutableMap.copyOf(facetCounts);
    _highlightedFacetValues = ImmutableMap.copyOf(highlightedFacetValues);
    _sortType = sortType;
  }

  @Nonnull
  public ImmutableMap<String, Long> getFacetCounts() {
    return _facetCounts;
  }

  /**
   * Count of the given value; null if the value has no count.
   */
  @CheckForNull
  public Long getFacetCount(@Nullable final String value) {
    // Both a null value and a value without a count give null.
    return value != null ? _facetCounts.get(value) : null;
  }

  /**
   * Facet values with the matched text marked, keyed by the plain value.
   */
  @Nonnull
  public ImmutableMap<String, String> getHighlightedFacetValues() {
    return _highlightedFacetValues;
  }

  @Override
  public FacetSortType getSortType() {
    return _sortType;
  }

  @Override
  public <T> T accept(final SearchFacetCountsVisitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public String toString() {
    // The highlighted values are not part of the output.
    return MoreObjects.toStringHelper(this).add("facetCounts", _facetCounts).add("sortType", _sortType).toString();
  }
}
