package de.braretix.onx.common.shared.util;

import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Describes a point in time relative to now, the way a reader grasps it fastest: "just now", "5 min.
 * ago", "3 h ago", "yesterday, 10:15" and, for older times, the date (without year in the current year).
 * The absolute formatting is left to the subclass (client or server).
 */
@SuppressWarnings("deprecation") // the calendar fields of Date are the ones GWT emulates
public abstract class RelativeDateUtil {

    private static final long MINUTE_MILLIS = 60L * 1000L;

    private static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;

    private final LocalizedMessages _messages;

    protected RelativeDateUtil(@Nonnull final LocalizedMessages messages) {
        _messages = messages;
    }

    /**
     * @return the date formatted with the pattern (e.g. {@code dd.MM.yyyy})
     */
    @Nonnull
    protected abstract String formatAbsolute(@Nonnull String format, @Nonnull Date date);

    /**
     * @return the time relative to now
     */
    @Nonnull
    public String getRelativeTime(@Nonnull final Date date) {
        return getRelativeTime(date, new Date());
    }

    /**
     * @return the time relative to the given now
     */
    @Nonnull
    public String getRelativeTime(@Nonnull final Date date, @Nonnull final Date now) {
        final BasicMessages messages = _messages.basicMessages();
        final BasicConstants constants = _messages.basicConstants();
        // A negative diff means the date is in the future; such dates skip the minute branches
        // below.
        final long diff = now.getTime() - date.getTime();
        if (diff >= 0 && diff < MINUTE_MILLIS) {
            return messages.relativeTimeJustNow();
        }
        if (diff >= 0 && diff < HOUR_MILLIS) {
            // Integer division floors, so 59 min 59 s shows as 59 minutes.
            return messages.relativeTimeMinutesAgo((int) (diff / MINUTE_MILLIS));
        }
        // An earlier time today shows floored hours ago; a later time today shows "today" with the
        // time.
        if (isSameDay(date, now)) {
            return diff > 0 ? messages.relativeTimeHoursAgo((int) (diff / HOUR_MILLIS))
                    : messages.relativeTimeToday(formatAbsolute(constants.timeFormat(), date));
        }
        // Only past dates can fall on yesterday.
        if (isSameDay(date, yesterday(now))) {
            return messages.relativeTimeYesterday(formatAbsolute(constants.timeFormat(), date));
        }
        // Older and later-than-today dates show the date, without the year in the current year.
        final String dateFormat = date.getYear() == now.getYear() ? constants.dateFormatNoYear() : constants.dateFormat();
        return formatAbsolute(dateFormat, date) + " " + formatAbsolute(constants.timeFormat(), date);
    }

    /**
     * @return the day relative to today: "today" or the date; a date without time zone has no time of
     *         day worth showing
     */
    @Nonnull
    public String getRelativeTime(@Nonnull final DateWithoutTimezone date) {
        final BasicConstants constants = _messages.basicConstants();
        final Date now = new Date();
        if (isSameDay(date, now)) {
            return constants.today();
        }
        return formatAbsolute(date.getYear() == now.getYear() ? constants.dateFormatNoYear() : constants.dateFormat(), date);
    }

    private static boolean isSameDay(@Nonnull final Date a, @Nonnull final Date b) {
        // Compares calendar fields in the default time zone, which GWT emulates.
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDate() == b.getDate();
    }

    @Nonnull
    private static Date yesterday(@Nonnull final Date now) {
        final Date result = new Date(now.getTime());
        // Date is lenient, so day 0 rolls back into the previous month, e.g. March 1 becomes the
        // last day of February.
        result.setDate(result.getDate() - 1);
        return result;
    }
}
