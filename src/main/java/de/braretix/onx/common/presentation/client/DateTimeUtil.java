/*
 * Null-tolerant wrappers around GWT DateTimeFormat: a null date formats to null, and a null or
 * unparsable string parses to null.
 */
package de.braretix.onx.common.presentation.client;

import com.google.gwt.i18n.shared.DateTimeFormat;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DateTimeUtil {

    @CheckForNull
    public static String formatDate(@Nullable final Date date, @Nonnull final DateTimeFormat dateTimeFormat) {
        return date != null ? dateTimeFormat.format(date) : null;
    }

    @CheckForNull
    public static Date parseDate(@Nullable final String dateString, @Nonnull final DateTimeFormat dateTimeFormat) {
        if (dateString != null) {
            try {
                return dateTimeFormat.parse(dateString);
            } catch (final IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
