package de.braretix.onx.common.shared.model;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * The time zones an entity or a person can be in (GWT translatable: the offset is computed from the
 * standard offset and the daylight saving rule of the zone).
 */
public enum TimeZone {
    UTC("UTC", 0, DstRule.NONE, "(UTC) Coordinated Universal Time"),
    GREAT_BRITAIN("Europe/London", 0, DstRule.EU, "(UTC+00:00) London, Dublin, Lisbon"),
    GERMANY("Europe/Berlin", 60, DstRule.EU, "(UTC+01:00) Berlin, Vienna, Zurich, Paris, Rome"),
    EASTERN_EUROPE("Europe/Helsinki", 120, DstRule.EU, "(UTC+02:00) Helsinki, Kyiv, Athens, Bucharest"),
    MOSCOW("Europe/Moscow", 180, DstRule.NONE, "(UTC+03:00) Moscow, Istanbul"),
    DUBAI("Asia/Dubai", 240, DstRule.NONE, "(UTC+04:00) Dubai"),
    INDIA("Asia/Kolkata", 330, DstRule.NONE, "(UTC+05:30) New Delhi, Mumbai"),
    CHINA("Asia/Shanghai", 480, DstRule.NONE, "(UTC+08:00) Beijing, Singapore"),
    JAPAN("Asia/Tokyo", 540, DstRule.NONE, "(UTC+09:00) Tokyo, Seoul"),
    US_EASTERN("America/New_York", -300, DstRule.US, "(UTC-05:00) Eastern Time (US & Canada)"),
    US_CENTRAL("America/Chicago", -360, DstRule.US, "(UTC-06:00) Central Time (US & Canada)"),
    US_MOUNTAIN("America/Denver", -420, DstRule.US, "(UTC-07:00) Mountain Time (US & Canada)"),
    US_PACIFIC("America/Los_Angeles", -480, DstRule.US, "(UTC-08:00) Pacific Time (US & Canada)");

    /**
     * The daylight saving time rules.
     */
    private enum DstRule {
        /** no daylight saving time */
        NONE,
        /** last Sunday of March 01:00 UTC until last Sunday of October 01:00 UTC */
        EU,
        /** second Sunday of March 02:00 local time until first Sunday of November 02:00 local time */
        US
    }

    private static final long MINUTE = 60L * 1000L;

    private static final long HOUR = 60L * MINUTE;

    private static final long DAY = 24L * HOUR;

    private final String _id;

    private final int _standardOffsetMinutes;

    private final DstRule _dstRule;

    private final String _displayString;

    private TimeZone(final String id, final int standardOffsetMinutes, final DstRule dstRule, final String displayString) {
        _id = id;
        _standardOffsetMinutes = standardOffsetMinutes;
        _dstRule = dstRule;
        _displayString = displayString;
    }

    /**
     * @return the id of the zone in the tz database, e.g. "Europe/Berlin"
     */
    @Nonnull
    public String getId() {
        return _id;
    }

    /**
     * @return the text that shows the zone to users
     */
    @Nonnull
    public String getDisplayString() {
        return _displayString;
    }

    /**
     * @param date a point in time
     * @return the offset of this zone from UTC at that time, in minutes
     */
    public int getOffsetMinutes(@Nonnull final Date date) {
        // Daylight time always adds exactly one hour to the standard offset. For example, GERMANY
        // gives 60 in winter and 120 in summer.
        return isDaylightSavingTime(date.getTime()) ? _standardOffsetMinutes + 60 : _standardOffsetMinutes;
    }

    private boolean isDaylightSavingTime(final long utcMillis) {
        // The year is taken in UTC. That is enough because every switch falls in March, October or
        // November, far from the turn of the year.
        final int year = yearOf(utcMillis);
        switch (_dstRule) {
            case EU: {
                // EU zones switch at 01:00 UTC whatever their offset, so no offset is applied. The
                // end instant itself is already standard time.
                final long start = utcOf(year, 3, lastSunday(year, 3)) + HOUR;
                final long end = utcOf(year, 10, lastSunday(year, 10)) + HOUR;
                return utcMillis >= start && utcMillis < end;
            }
            case US: {
                final long offset = _standardOffsetMinutes * MINUTE;
                // The start is 02:00 local standard time converted to UTC. For US_EASTERN the
                // offset is -5 hours, so it is 07:00 UTC.
                final long start = utcOf(year, 3, nthSunday(year, 3, 2)) + 2 * HOUR - offset;
                // The end is 02:00 local daylight time, one hour earlier in UTC than standard time
                // would give: 06:00 UTC for US_EASTERN.
                final long end = utcOf(year, 11, nthSunday(year, 11, 1)) + 2 * HOUR - offset - HOUR;
                return utcMillis >= start && utcMillis < end;
            }
            default:
                return false;
        }
    }

    /**
     * @return the days since 1970-01-01 of a date (proleptic Gregorian calendar)
     */
    private static long daysFromCivil(final int year, final int month, final int day) {
        // Years are counted from March, so a leap day falls at the end of a counted year; January
        // and February belong to the year before.
        final int y = month <= 2 ? year - 1 : year;
        // The division is floored for negative years, so eras stay whole 400-year blocks.
        final int era = (y >= 0 ? y : y - 399) / 400;
        final int yoe = y - era * 400;
        final int doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        final int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 146097 is the number of days in 400 years. 719468 shifts the count so that 1970-01-01
        // gives 0.
        return era * 146097L + doe - 719468L;
    }

    private static long utcOf(final int year, final int month, final int day) {
        return daysFromCivil(year, month, day) * DAY;
    }

    private static int yearOf(final long utcMillis) {
        // Java division truncates toward zero, so one millisecond before 1970 would give day 0.
        // The decrement makes it day -1.
        long days = utcMillis / DAY;
        if (utcMillis % DAY < 0) {
            days--;
        }
        // The year is first estimated from 365-day years; the loops then correct it by whole
        // years.
        int year = 1970 + (int) (days / 365);
        while (daysFromCivil(year, 1, 1) > days) {
            year--;
        }
        while (daysFromCivil(year + 1, 1, 1) <= days) {
            year++;
        }
        return year;
    }

    /**
     * @return 0 for Sunday ... 6 for Saturday
     */
    private static int dayOfWeek(final int year, final int month, final int day) {
        final long d = daysFromCivil(year, month, day);
        // Day 0 (1970-01-01) was a Thursday, hence the +4. The +7 lifts a negative remainder into
        // range.
        return (int) (((d % 7) + 7 + 4) % 7);
    }

    private static int lastSunday(final int year, final int month) {
        final int last = (int) (daysFromCivil(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1, 1)
            - daysFromCivil(year, month, 1));
        // last is the month's length. If 31 March is a Wednesday (3), the last Sunday is the 28th.
        return last - dayOfWeek(year, month, last);
    }

    private static int nthSunday(final int year, final int month, final int n) {
        // If the 1st is a Sunday, the modulo gives 0 and the first Sunday is the 1st; if it is a
        // Monday, it is the 7th.
        final int first = 1 + (7 - dayOfWeek(year, month, 1)) % 7;
        return first + 7 * (n - 1);
    }
}
