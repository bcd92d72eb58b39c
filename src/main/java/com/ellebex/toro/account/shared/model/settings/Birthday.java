/*
 * Stores a birthday as day, month and year in the deprecated java.util.Date conventions, keeping
 * only the parts that a BirthdayVisibility allows. create builds an instance from a Date, and
 * format and the getters turn the stored fields back into text or calendar numbers.
 */
package com.ellebex.toro.account.shared.model.settings;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.i18n.DateFormatter;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Birthday implements Serializable {
  public interface BirthdayFormatter {
    @Nonnull
    @SuppressWarnings("deprecation")
    String getDateFormatNoYear(Date date);
    @Nonnull
    @SuppressWarnings("deprecation")
    String getDateFormat(Date date);
  }

  private static final long serialVersionUID = 1L;

  /**
   * Day of month as returned by Date.getDate, so it is one-based.
   */
  private Integer _day;
  // an index starting with zero (January)
  private Integer _month;
  // an index starting with zero (1900)
  private Integer _year;

  @Deprecated
  public Birthday() {
  }

  private Birthday(@Nonnull final Date date, @Nonnull final BirthdayVisibility birthdayVisibility) {
    // Any visibility other than NONE keeps day and month, and only FULL also keeps the year, so a
    // partial birthday has _year null.
    _day = birthdayVisibility != BirthdayVisibility.NONE ? date.getDate() : null;
    _month = birthdayVisibility != BirthdayVisibility.NONE ? date.getMonth() : null;
    _year = birthdayVisibility == BirthdayVisibility.FULL ? date.getYear() : null;
  }

  @CheckForNull
  public static Birthday create(
      @Nullable final Date date,
      @Nullable final BirthdayVisibility birthdayVisibility) {
    // A null or NONE input yields null instead of an object with every field empty.
    if (date == null || birthdayVisibility == null
            || birthdayVisibility == BirthdayVisibility.NONE) {
      return null;
    }
    return new Birthday(date, birthdayVisibility);
  }

  @Nonnull
  @SuppressWarnings("deprecation")
  public String format(final DateFormatter formatter) {
    if (_year != null) {
      if (_day != null && _month != null) {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, which
        // is the stored form, so no conversion is needed.
        final Date date = new Date(_year, _month, _day);
        return formatter.formatDate(date);
      }
      // Reached when the year is set but the day or month is missing; a stored 95 prints as 1995.
      return String.valueOf(_year + 1900);
    }
    else if (_day != null && _month != null) {
      // A birthday without a year is placed in the leap year 2000 (stored as 100) only so the
      // formatter has a full Date in which 29 February exists. The year is not shown.
      final Date date = new Date(100, _month, _day);
      return formatter.formatDateNoYear(date);
    }

    // With every field null, as after the no-arg constructor, the result is the empty string.
    return "";
  }

  @CheckForNull
  public Integer getDay() {
    return _day;
  }

  @CheckForNull
  public Integer getMonth() {
    if (_month == null) {
      return null;
    }
    // Converts the stored zero-based month to calendar form, so 0 for January is returned as 1.
    return _month + 1;
  }

  @CheckForNull
  public Integer getYear() {
    if (_year == null) {
      return null;
    }
    return _year + 1900;
  }

  @Override
  public String toString() {
    // The labels show that raw stored values are printed, for example year-1900=95 for 1995.
    return MoreObjects.toStringHelper(Birthday.class)
                      .add("year-1900", _year)
                      .add("month-1", _month)
                      .add("day", _day)
                      .toString();
  }

  @SuppressWarnings("deprecation")
  public static int getMaximumAllowedYear() {
    // getYear counts from 1900, so adding 1900 gives the current year and the extra 1 allows one
    // year beyond it.
    return new Date().getYear() + 1901;
  }
}
