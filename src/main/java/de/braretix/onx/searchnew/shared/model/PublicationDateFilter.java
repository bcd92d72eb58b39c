package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Restricts to items that are published: items without a publication date or with one that is not after the
 * "until" moment (now if none is set). The moment is mutable so that a pager can move it forward before every
 * request; it takes no part in equals/hashCode, so a filter held in a set stays findable.
 */
public class PublicationDateFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private Date _until;

  public PublicationDateFilter() {
    super();
  }

  public PublicationDateFilter(@Nullable final Date until) {
    // Goes through the setter so the given date is copied too.
    setUntil(until);
  }

  /**
   * @return the moment up to which publication dates count as published; null means "now" at search time
   */
  @CheckForNull
  public Date getUntil() {
    // Date is mutable, so a copy is returned; changing it does not move this filter's moment.
    return _until != null ? new Date(_until.getTime()) : null;
  }

  public void setUntil(@Nullable final Date until) {
    _until = until != null ? new Date(until.getTime()) : null;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitPublicationDate(this);
  }

  @Override
  public int hashCode() {
    // Every instance equals every other, so all must share one hash code. The class name gives a
    // fixed one.
    return PublicationDateFilter.class.getName().hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof PublicationDateFilter;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("until", _until).toString();
  }
}
