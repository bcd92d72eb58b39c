package de.braretix.connect.api.mobileapps.model;

/**
 * Birthday of the mobile app user as calendar values: day of month, month (1-12) and year.
 */
public class Birthday {

  private final int _day;
  private final int _month;
  private final int _year;

  public Birthday(final int day, final int month, final int year) {
    _day = day;
    _month = month;
    _year = year;
  }

  public int getDay() {
    return _day;
  }

  public int getMonth() {
    return _month;
  }

  public int getYear() {
    return _year;
  }
}
