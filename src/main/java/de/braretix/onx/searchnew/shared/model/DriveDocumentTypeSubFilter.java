/*
 * Sub-filter value object holding a set of drive document types, which dispatches to the visitor's
 * drive-document-type method; equality and hash depend only on that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Restricts drive documents to the given document types (file, folder, share).
 */
public class DriveDocumentTypeSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  DriveDocumentTypeSubFilter() {
    super();
  }

  public DriveDocumentTypeSubFilter(@Nonnull final Iterable<DriveDocumentSearchResultBadgeModel.DocumentType> filterValues) {
    // Copied into an immutable set, so passing FILE, FILE, FOLDER stores FILE and FOLDER; a null
    // element throws NullPointerException, and later changes to the source have no effect.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitDriveDocumentTypeSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Uses instanceof, so a subclass holding the same set compares equal.
    return this == obj || obj instanceof DriveDocumentTypeSubFilter && _filterValues.equals(((DriveDocumentTypeSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
