package de.braretix.onx.common.shared.i18n;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Formats dates with the patterns of the user's language; implemented for the client and the server.
 */
public interface DateFormatter {

    @Nonnull
    String formatDate(@Nonnull Date date);

    /**
     * Leaves out the year, so two dates a year apart give the same text.
     */
    @Nonnull
    String formatDateNoYear(@Nonnull Date date);

    @Nonnull
    String formatTime(@Nonnull Date date);

    @Nonnull
    String formatDateTime(@Nonnull Date date);
}
