package com.ellebex.toro.common.shared.server.util;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.TimeZone;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server side date helpers. The wall clock time of a {@link DateWithoutTimezone} is the one it shows in
 * the time zone of the server; to get the point in time it means somewhere, that wall clock time is
 * read in the time zone of the place (e.g. of the entity).
 */
public final class DateUtil {

    private DateUtil() {
        // utility class
    }

    /**
     * @return the point in time at which the wall clock time of the date is reached in the time zone
     */
    @Nonnull
    public static Date getServerDate(@Nonnull final DateWithoutTimezone date, @Nonnull final TimeZone timeZone) {
        // The millis are read back as the wall clock time they show in the server zone, e.g. 10:30
        // server time.
        final LocalDateTime wallClock = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
        // That wall clock time is then placed in the given zone, e.g. 10:30 in a zone at UTC+2 is
        // 08:30Z. In a DST gap the time moves forward, and in an overlap the earlier offset is
        // used. An unknown zone id throws.
        return Date.from(wallClock.atZone(ZoneId.of(timeZone.getId())).toInstant());
    }

    /**
     * @return the point in time the date means in the time zone (see {@link #getServerDate}); the date
     *         unchanged without time zone; null for null
     */
    @CheckForNull
    public static Date normalizeDateWithoutTimezone(@Nullable final DateWithoutTimezone date, @Nullable final TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // Without a zone no conversion is done.
        return timeZone == null ? date.toDate() : getServerDate(date, timeZone);
    }

    /**
     * @return the point in time in ISO 8601 (UTC), e.g. {@code 2024-05-01T08:30:00Z}; null for null
     */
    @CheckForNull
    public static String formatDateISO(@Nullable final Date date) {
        return date == null ? null : DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }

    /**
     * @return the wall clock time in ISO 8601 without offset, e.g. {@code 2024-05-01T10:30:00}; null for
     *         null
     */
    @CheckForNull
    public static String formatDateISO(@Nullable final DateWithoutTimezone date) {
        // Read in the server zone, as in getServerDate, so the text shows the wall clock time with
        // no offset.
        return date == null ? null
                : DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()));
    }
}
