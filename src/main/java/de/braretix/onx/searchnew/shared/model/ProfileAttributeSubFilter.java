/*
 * Restricts profiles by one named attribute and a set of accepted values. Name and values are both
 * part of equality and hash. The visitor dispatch sends it to the profile-attribute case.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the ones whose profile attribute of the given name has one of the given values.
 */
public class ProfileAttributeSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private String _name;

  private ImmutableSet<String> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  ProfileAttributeSubFilter() {
    super();
  }

  public ProfileAttributeSubFilter(@Nonnull final String name, @Nonnull final Iterable<String> filterValues) {
    _name = name;
    // The values are copied into a set, so repeated values collapse, later caller changes are not
    // seen, and a null value throws.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public ImmutableSet<String> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitProfileAttributeSubFilter(this);
  }

  @Override
  public int hashCode() {
    // Combines name and values, so the same values under another attribute name hash and compare
    // as a different filter.
    return Objects.hashCode(_name, _filterValues);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ProfileAttributeSubFilter)) {
      return false;
    }
    final ProfileAttributeSubFilter other = (ProfileAttributeSubFilter) obj;
    // Objects.equal tolerates the null fields left by the no-argument constructor. For example,
    // ("city", {A, B}) equals ("city", {B, A}) but not ("town", {A, B}).
    return Objects.equal(_name, other._name) && Objects.equal(_filterValues, other._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("name", _name).add("filterValues", _filterValues).toString();
  }
}
