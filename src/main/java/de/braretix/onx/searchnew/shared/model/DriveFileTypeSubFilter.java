/*
 * Sub-filter value object holding a set of file type strings, which dispatches to the visitor's
 * drive-file-type method; equality and hash depend only on that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Restricts drive documents to the given file types.
 */
public class DriveFileTypeSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<String> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  DriveFileTypeSubFilter() {
    super();
  }

  public DriveFileTypeSubFilter(@Nonnull final Iterable<String> filterValues) {
    // Immutable copy in which duplicates collapse by plain string equality, so "pdf" and "PDF"
    // stay two values, and a null element throws NullPointerException.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public ImmutableSet<String> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitDriveFileTypeSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // The set comparison ignores order.
    return this == obj || obj instanceof DriveFileTypeSubFilter && _filterValues.equals(((DriveFileTypeSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
