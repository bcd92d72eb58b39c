/*
 * Sub-filter value object holding a set of long file type ids, which dispatches to the visitor's
 * document-file-type method. Equality and hash come from that set alone.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Restricts documents to the given file type ids.
 */
public class DocumentFileTypeSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<Long> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  DocumentFileTypeSubFilter() {
    super();
  }

  public DocumentFileTypeSubFilter(@Nonnull final Iterable<Long> filterValues) {
    // Copies into an immutable set: duplicates collapse, the order of first appearance is kept,
    // and a null element throws NullPointerException.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public ImmutableSet<Long> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitDocumentFileType(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Order-insensitive, so ids 1,2 and 2,1 give equal filters.
    return this == obj || obj instanceof DocumentFileTypeSubFilter && _filterValues.equals(((DocumentFileTypeSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
