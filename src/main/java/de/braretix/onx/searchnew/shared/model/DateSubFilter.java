package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;

/**
 * Restricts items with a duration to the past or to the upcoming ones (by their end date).
 */
public enum DateSubFilter implements SubFilter {
  PAST,
  FUTURE;

  /**
   * Constant of the given name; null or an unknown name give null.
   */
  public static final Function<String, DateSubFilter> FROM_NAME = new Function<String, DateSubFilter>() {
    @Override
    @CheckForNull
    public DateSubFilter apply(@CheckForNull final String input) {
      if (input == null) {
        return null;
      }
      // Exact, case-sensitive match, so "past" gives null rather than PAST; an unknown name gives
      // null instead of the exception valueOf would throw.
      for (final DateSubFilter value : values()) {
        if (value.name().equals(input)) {
          return value;
        }
      }
      return null;
    }
  };

  /**
   * Dispatches to the date case of the visitor.
   */
  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitDateSubFilter(this);
  }
}
