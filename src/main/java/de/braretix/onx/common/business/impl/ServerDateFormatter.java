package de.braretix.onx.common.business.impl;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link DateFormatter} of the server: the patterns come from the {@link BasicConstants} of the
 * user's language, the dates are shown in the given time zone (the server's zone if none is given).
 */
public class ServerDateFormatter implements DateFormatter {

    private final BasicConstants _constants;

    @Nullable
    private final TimeZone _timeZone;

    /**
     * @param messages the texts of the user's language
     * @param timeZone the zone to show the dates in, null for the zone of the server
     */
    public ServerDateFormatter(@Nonnull final LocalizedMessages messages, @Nullable final TimeZone timeZone) {
        // The constants are fetched once, so the formatter keeps the language it was created with.
        // A user who switches language needs a new formatter.
        _constants = messages.basicConstants();
        _timeZone = timeZone;
    }

    @Override
    public String formatDate(final Date date) {
        return format(_constants.dateFormat(), date);
    }

    @Override
    public String formatDateNoYear(final Date date) {
        return format(_constants.dateFormatNoYear(), date);
    }

    @Override
    public String formatTime(final Date date) {
        return format(_constants.timeFormat(), date);
    }

    @Override
    public String formatDateTime(final Date date) {
        return format(_constants.dateTimeFormat(), date);
    }

    @Nonnull
    private String format(@Nonnull final String pattern, @Nonnull final Date date) {
        // SimpleDateFormat is not thread safe, so every call gets its own
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        // With no zone set, SimpleDateFormat uses the JVM default zone, which is the server's
        // zone.
        if (_timeZone != null) {
            format.setTimeZone(_timeZone);
        }
        // The pattern is parsed again on every call. Each formatter lives only for this call and
        // is never shared between threads.
        return format.format(date);
    }
}
