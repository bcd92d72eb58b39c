/*
 * Restricts profiles to persons whose role name is in an immutable set of strings. The visitor
 * dispatch sends it to the person-role case. Equality is by that set alone.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to persons with one of the given role names.
 */
public class PersonRoleSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<String> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  PersonRoleSubFilter() {
    super();
  }

  public PersonRoleSubFilter(@Nonnull final Iterable<String> filterValues) {
    // Names are copied into a set. Duplicates such as ["admin", "admin"] collapse to one entry,
    // and a null name throws.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public ImmutableSet<String> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitPersonRoleSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Names are compared with String equals, so "Admin" and "admin" count as different roles.
    // Order does not matter.
    return this == obj || obj instanceof PersonRoleSubFilter && _filterValues.equals(((PersonRoleSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
