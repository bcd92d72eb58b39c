package de.braretix.onx.profile.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A period of months as a MONTH_YEAR_PERIOD attribute stores it: "mm/yyyy-mm/yyyy", or
 * "mm/yyyy-today" for a period that has not ended. From and to are the first day of their month.
 */
public final class ProfileAttributePeriod {

    /**
     * Whole-string match with free spaces around the parts; month has one or two digits, year
     * four, and "today" in any case. Example: " 3/2019 - TODAY " gives from March 2019 and no end.
     */
    private static final Pattern PERIOD = Pattern.compile("\\s*(\\d{1,2})/(\\d{4})\\s*-\\s*(?:(\\d{1,2})/(\\d{4})|today)\\s*",
            Pattern.CASE_INSENSITIVE);

    private final DateTime _from;
    private final DateTime _to;

    private ProfileAttributePeriod(@Nonnull final DateTime from, @Nullable final DateTime to) {
        _from = from;
        _to = to;
    }

    /**
     * @throws IllegalArgumentException if the string is no valid period
     */
    @Nonnull
    public static ProfileAttributePeriod fromMonthYearPeriodString(@Nullable final String period) {
        if (period == null) {
            throw new IllegalArgumentException("No period given");
        }
        final Matcher m = PERIOD.matcher(period);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid period: " + period);
        }
        final DateTime from = monthStart(m.group(1), m.group(2));
        // Group 3 is null only in the "today" branch, where group 4 is null too, so a null end
        // always means an open period.
        final DateTime to = m.group(3) != null ? monthStart(m.group(3), m.group(4)) : null;
        return new ProfileAttributePeriod(from, to);
    }

    @Nonnull
    private static DateTime monthStart(final String month, final String year) {
        final int m = Integer.parseInt(month);
        // The pattern lets months 0 and 13 to 99 through, so the range is checked here; "13/2020"
        // is rejected.
        if (m < 1 || m > 12) {
            throw new IllegalArgumentException("Invalid month: " + month);
        }
        // Midnight on the first of the month in the default time zone of the JVM.
        return new DateTime(Integer.parseInt(year), m, 1, 0, 0);
    }

    @Nonnull
    public DateTime getFrom() {
        return _from;
    }

    /**
     * @return the end of the period; null if it has not ended ("today")
     */
    @CheckForNull
    public DateTime getTo() {
        return _to;
    }
}
