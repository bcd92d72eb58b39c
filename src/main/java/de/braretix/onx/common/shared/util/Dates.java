package de.braretix.onx.common.shared.util;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Date arithmetic in the local time zone for client and server (GWT translatable, so it works with
 * the date fields of {@link Date} instead of Calendar). Methods that return a date return a new one,
 * except {@link #resetTime(Date)}.
 */
@SuppressWarnings("deprecation")
public final class Dates {

    /**
     * A fixed 24 hour day; days with a daylight saving switch have 23 or 25 hours, which
     * differenceInDays rounds away.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private Dates() {
        // utility class
    }

    /**
     * @return a copy of the date (of the same class), or null for null
     */
    @CheckForNull
    @SuppressWarnings("unchecked")
    public static <D extends Date> D clone(@Nullable final D date) {
        // Date.clone keeps the runtime class, e.g. java.sql.Timestamp, which is why the cast to D
        // holds.
        return date == null ? null : (D) date.clone();
    }

    /**
     * @return the date moved by the number of days (same time of day)
     */
    @Nonnull
    public static Date addDay(@Nonnull final Date date, final int days) {
        final Date result = new Date(date.getTime());
        // The date fields are lenient, so a day past the month end rolls over: 31 January plus 1
        // day gives 1 February; negative days go back.
        result.setDate(result.getDate() + days);
        return result;
    }

    /**
     * @return the date moved by the number of months; the day is kept within the target month
     */
    @Nonnull
    public static Date addMonth(@Nonnull final Date date, final int months) {
        final Date result = new Date(date.getTime());
        final int day = result.getDate();
        // The day is set to 1 before the month moves, else 31 January plus 1 month would roll over
        // into March.
        result.setDate(1);
        result.setMonth(result.getMonth() + months);
        // E.g. 31 January plus 1 month gives 28 or 29 February.
        result.setDate(Math.min(day, daysInMonth(result)));
        return result;
    }

    /**
     * @return the date moved by the number of years; 29 February becomes 28 February in other years
     */
    @Nonnull
    public static Date addYear(@Nonnull final Date date, final int years) {
        // Going through addMonth makes 29 February plus 1 year give 28 February.
        return addMonth(date, 12 * years);
    }

    /**
     * @return the same time on the next day
     */
    @Nonnull
    public static Date getNextDay(@Nonnull final Date date) {
        return addDay(date, 1);
    }

    /**
     * Sets the time of the date to 00:00:00.000.
     *
     * @return the given date
     */
    @Nonnull
    public static Date resetTime(@Nonnull final Date date) {
        // The date is changed in place, unlike the other methods here; pass a copy to keep the
        // original.
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        // Date has no setter for milliseconds, so they are cut from the epoch time.
        date.setTime(date.getTime() / 1000L * 1000L);
        return date;
    }

    /**
     * @return the first day of the month of the date, same time of day
     */
    @Nonnull
    public static Date firstOfTheMonth(@Nonnull final Date date) {
        final Date result = new Date(date.getTime());
        result.setDate(1);
        return result;
    }

    /**
     * @return the last day of the month of the date, same time of day
     */
    @Nonnull
    public static Date lastOfTheMonth(@Nonnull final Date date) {
        final Date result = new Date(date.getTime());
        result.setDate(daysInMonth(result));
        return result;
    }

    /**
     * @return true if both dates are on the same calendar day; false if one is null
     */
    public static boolean areOnTheSameDay(@Nullable final Date a, @Nullable final Date b) {
        // The local date fields are compared, so the answer depends on the time zone of the JVM or
        // browser.
        return a != null && b != null && a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDate() == b.getDate();
    }

    /**
     * @return true if both dates are in the same month of the same year; false if one is null
     */
    public static boolean areOnTheSameMonth(@Nullable final Date a, @Nullable final Date b) {
        return a != null && b != null && a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
    }

    /**
     * @return the number of calendar days from start to end (0 on the same day, negative if end is before start)
     */
    public static int differenceInDays(@Nonnull final Date end, @Nonnull final Date start) {
        // Works on copies because resetTime changes its argument.
        final Date e = resetTime(new Date(end.getTime()));
        final Date s = resetTime(new Date(start.getTime()));
        // rounding absorbs the hour that a daylight saving switch adds or removes
        return (int) Math.round((double) (e.getTime() - s.getTime()) / DAY_MILLIS);
    }

    /**
     * @return true if the period covers whole days: it starts at 00:00 and ends at 23:59
     */
    public static boolean isWholeDay(@Nullable final Date start, @Nullable final Date end) {
        // Only hours and minutes are checked: an end at 23:59:30 still counts, and start and end
        // may be days apart.
        return start != null && end != null && start.getHours() == 0 && start.getMinutes() == 0
            && end.getHours() == 23 && end.getMinutes() == 59;
    }

    /**
     * Moves a date so that its local date fields show the time it has in the time zone.
     *
     * @return the moved date
     */
    @Nonnull
    public static Date getDateWithTimezone(@Nonnull final Date date, @Nonnull final TimeZone timeZone) {
        // getTimezoneOffset is the local offset in minutes with inverted sign (UTC - local)
        final int localOffsetMinutes = -date.getTimezoneOffset();
        // The zone offset is taken for the date itself, so daylight saving in that zone at that
        // date applies.
        final int zoneOffsetMinutes = timeZone.getOffsetMinutes(date);
        // E.g. local UTC+1 (60) and zone UTC-5 (-300): a shift of -360 minutes, so 12:00 local
        // shows 06:00, the time in the zone.
        return new Date(date.getTime() + (zoneOffsetMinutes - localOffsetMinutes) * 60L * 1000L);
    }

    /**
     * Formats a period: the start date, the end date if it is another day, the times unless the period
     * covers whole days, and the time zone if there is one. Examples: "01/02/2024",
     * "01/02/2024, 10:00 AM - 11:00 AM (UTC+01:00 ...)".
     *
     * @return the text; empty if there is no start
     */
    @Nonnull
    public static String formatDuration(@Nonnull final DateFormatter formatter, @Nullable final Date startAt,
            @Nullable final Date endAt, @Nullable final TimeZone timeZone) {
        if (startAt == null) {
            return "";
        }
        final StringBuilder result = new StringBuilder(formatter.formatDate(startAt));
        // With no end isWholeDay is false, so a lone start always shows its time.
        final boolean wholeDay = isWholeDay(startAt, endAt);
        if (endAt == null) {
            if (!wholeDay) {
                result.append(", ").append(formatter.formatTime(startAt));
            }
        } else if (areOnTheSameDay(startAt, endAt)) {
            if (!wholeDay) {
                result.append(", ").append(formatter.formatTime(startAt)).append(" - ").append(formatter.formatTime(endAt));
            }
        } else if (wholeDay) {
            result.append(" - ").append(formatter.formatDate(endAt));
        } else {
            // An end on another day shows its date as well as its time.
            result.append(", ").append(formatter.formatTime(startAt)).append(" - ").append(formatter.formatDateTime(endAt));
        }
        // The zone is left out for whole days because no time is shown.
        if (timeZone != null && !wholeDay) {
            result.append(" (").append(timeZone.getDisplayString()).append(")");
        }
        return result.toString();
    }

    private static int daysInMonth(@Nonnull final Date date) {
        final Date d = new Date(date.getTime());
        // The day is set to 1 first so moving the month can't overflow, e.g. from 31 January.
        d.setDate(1);
        d.setMonth(d.getMonth() + 1);
        // Day 0 of the next month rolls back to the last day of this month, e.g. day 0 of March
        // gives 28 or 29 February.
        d.setDate(0);
        return d.getDate();
    }
}
