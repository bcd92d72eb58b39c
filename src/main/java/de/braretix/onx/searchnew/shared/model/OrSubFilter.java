/*
 * Holds an OR combination of sub filters as an immutable set of children, with duplicates removed.
 * The visitor dispatch sends it to the OR case. Equality and hash use only the child set, so two
 * filters with the same children in a different order are equal.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Matches when at least one of its child sub filters matches.
 */
public class OrSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  /**
   * Not final because the no-argument constructor leaves it null until deserialization sets it.
   */
  private ImmutableSet<SubFilter> _childFilter;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  OrSubFilter() {
    super();
  }

  public OrSubFilter(@Nonnull final Iterable<? extends SubFilter> childFilter) {
    // The copy is a snapshot, so later changes to the passed iterable do not reach the filter.
    // Duplicates collapse, so [a, b, a] becomes {a, b}, and a null iterable or a null element
    // throws.
    _childFilter = ImmutableSet.copyOf(childFilter);
  }

  @Nonnull
  public ImmutableSet<SubFilter> getChildFilter() {
    return _childFilter;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitOrSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _childFilter.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj instanceof OrSubFilter && _childFilter.equals(((OrSubFilter) obj)._childFilter);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("childFilter", _childFilter).toString();
  }
}
