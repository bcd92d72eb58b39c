/*
 * Sub filter value carrying a start and an end date. accept hands it to
 * SubFilterVisitor.visitStartAndEndDateSubFilter, and equals and hashCode compare both dates, so
 * equal filters collapse in sets.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Restricts items with a duration to the ones overlapping the time span from start to end.
 */
public class StartAndEndDateSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private Date _startDate;

  private Date _endDate;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  StartAndEndDateSubFilter() {
    super();
  }

  public StartAndEndDateSubFilter(@Nonnull final Date startDate, @Nonnull final Date endDate) {
    _startDate = Dates.clone(startDate);
    _endDate = Dates.clone(endDate);
  }

  @Nonnull
  public Date getStartDate() {
    return Dates.clone(_startDate);
  }

  @Nonnull
  public Date getEndDate() {
    return Dates.clone(_endDate);
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitStartAndEndDateSubFilter(this);
  }

  @Override
  public int hashCode() {
    // The hash is built from both dates, matching equals. For example, two filters each made from
    // new Date(1000L) and new Date(2000L) hash alike and compare equal, so a Set<SubFilter> keeps
    // only one.
    return Objects.hashCode(_startDate, _endDate);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StartAndEndDateSubFilter)) {
      return false;
    }
    final StartAndEndDateSubFilter other = (StartAndEndDateSubFilter) obj;
    // Guava Objects.equal tolerates null fields, which only the GWT constructor leaves until
    // deserialization fills them.
    return Objects.equal(_startDate, other._startDate) && Objects.equal(_endDate, other._endDate);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("startDate", _startDate).add("endDate", _endDate).toString();
  }
}
