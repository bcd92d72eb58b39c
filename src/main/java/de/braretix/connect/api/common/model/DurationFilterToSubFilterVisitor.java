/*
 * Maps a DurationFilter to the search DateSubFilter with the same meaning: PAST and FUTURE go to
 * their counterparts.
 */
package de.braretix.connect.api.common.model;

import de.braretix.onx.searchnew.shared.model.DateSubFilter;

public class DurationFilterToSubFilterVisitor implements DurationFilter.DurationFilterVisitor<DateSubFilter> {

  /**
   * ALL has no matching sub-filter, so null stands for no date sub-filter.
   */
  @Override
  public DateSubFilter visitALL() {
    return null;
  }

  @Override
  public DateSubFilter visitPast() {
    return DateSubFilter.PAST;
  }

  @Override
  public DateSubFilter visitFuture() {
    return DateSubFilter.FUTURE;
  }
}
