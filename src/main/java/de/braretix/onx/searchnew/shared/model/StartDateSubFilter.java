/*
 * Sub filter value with one start date, dispatched to SubFilterVisitor.visitStartDateSubFilter;
 * equality and hash go by the date's millisecond time.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Restricts items with a duration to the ones starting at or after the given date.
 */
public class StartDateSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private Date _startDate;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  StartDateSubFilter() {
    super();
  }

  public StartDateSubFilter(@Nonnull final Date startDate) {
    _startDate = Dates.clone(startDate);
  }

  @Nonnull
  public Date getStartDate() {
    return Dates.clone(_startDate);
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitStartDateSubFilter(this);
  }

  @Override
  public int hashCode() {
    // Calls hashCode on the field directly, so it expects the start date to be set, as the public
    // constructor requires.
    return _startDate.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Because && binds tighter than ||, the instanceof test runs before the cast, and an object of
    // another type returns false.
    return this == obj || obj instanceof StartDateSubFilter && _startDate.equals(((StartDateSubFilter) obj)._startDate);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("startDate", _startDate).toString();
  }
}
