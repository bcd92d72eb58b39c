package com.ellebex.toro.common.shared.model;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A point in time that is shown in the time zone of the viewer (and not converted into the time zone
 * of the object it belongs to), e.g. the start of an event or a birthday.
 */
public class DateWithoutTimezone extends Date {

    private static final long serialVersionUID = 1L;

    /**
     * The current time.
     */
    public DateWithoutTimezone() {
        super();
    }

    /**
     * @param time milliseconds since the epoch
     */
    public DateWithoutTimezone(final long time) {
        super(time);
    }

    /**
     * @param date the point in time
     */
    public DateWithoutTimezone(final Date date) {
        // Only the milliseconds are taken. A null date throws NullPointerException.
        super(date.getTime());
    }

    /**
     * @param date a point in time, may be null
     * @return a new {@link DateWithoutTimezone} of the same time, or null for null
     */
    @CheckForNull
    public static DateWithoutTimezone clone(@Nullable final Date date) {
        return date == null ? null : new DateWithoutTimezone(date.getTime());
    }

    /**
     * @return a plain {@link Date} of the same time
     */
    public Date toDate() {
        // This drops the subclass: the result is a plain Date with the same time.
        return new Date(getTime());
    }

    @Override
    public Object clone() {
        // The copy is built from the milliseconds, so it keeps this class rather than becoming a
        // plain Date.
        return new DateWithoutTimezone(getTime());
    }
}
