/*
 * Immutable sub-filter holding a set of tag strings. Visitors reach it through accept, and two
 * filters are equal when their tag sets match.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Restricts to items with one of the given tags.
 */
public class TagSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<String> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  TagSubFilter() {
    super();
  }

  public TagSubFilter(@Nonnull final Iterable<String> filterValues) {
    // Copying into an ImmutableSet drops duplicates and detaches the filter from the caller's
    // iterable, so the tags a, b, a become the set {a, b}.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  public TagSubFilter(@Nonnull final String tag) {
    _filterValues = ImmutableSet.of(tag);
  }

  @Nonnull
  public ImmutableSet<String> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitTagSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // This is set equality, so order does not count: tags [b, a] equal tags [a, b], and hashCode
    // follows the same set.
    return this == obj || obj instanceof TagSubFilter && _filterValues.equals(((TagSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
