package de.braretix.common.clock;

import java.util.Date;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * The source of the current time; inject it instead of calling {@code new DateTime()} so the time can
 * be controlled.
 */
@FunctionalInterface
public interface Clock {

    /**
     * @return the current time in the default time zone
     */
    @Nonnull
    DateTime now();

    /**
     * @return the current time as {@link Date}
     */
    @Nonnull
    default Date nowDate() {
        // A Date holds just the instant, so the time zone of now() is dropped.
        return now().toDate();
    }

    /**
     * @return the current time in milliseconds since the epoch
     */
    default long nowMillis() {
        // The millisecond value is the same whatever time zone now() uses.
        return now().getMillis();
    }
}
