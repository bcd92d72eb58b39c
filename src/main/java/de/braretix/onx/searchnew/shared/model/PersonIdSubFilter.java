/*
 * Restricts results to a set of person ids, kept as an immutable set without duplicates. The
 * visitor dispatch sends it to the person-id case. Equality and hash depend only on that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the given persons.
 */
public class PersonIdSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<PersonId> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  PersonIdSubFilter() {
    super();
  }

  public PersonIdSubFilter(@Nonnull final Iterable<PersonId> filterValues) {
    // The ids are copied, so later changes to the caller's iterable are not seen. Repeated ids
    // count once, and a null id throws.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public ImmutableSet<PersonId> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitPersonIdSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Set equality ignores order, so ids {p1, p2} and {p2, p1} make equal filters. hashCode uses
    // the same set, so filters stay findable in hash-based collections.
    return this == obj || obj instanceof PersonIdSubFilter && _filterValues.equals(((PersonIdSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
