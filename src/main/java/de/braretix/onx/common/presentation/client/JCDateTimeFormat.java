package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;

import de.braretix.onx.common.shared.util.ValueOfMap;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The NET Custom {@link DateTimeFormat} that uses {@link I18nMediator#getDynamicI18nDateTimeFormatInfo()} instead of
 * compiled in stuff for DateTimeFormatInfo
 */
@ParametersAreNonnullByDefault
public final class JCDateTimeFormat extends DateTimeFormat {

    /**
     * Cache keyed by pattern string; each distinct pattern builds one formatter on first request
     * and reuses it afterwards.
     */
    private static final ValueOfMap<String, JCDateTimeFormat> FORMATTER = ValueOfMap.wrap(JCDateTimeFormat::new);

    private JCDateTimeFormat(final String pattern) {
        // Binds to the format info current at construction. Because instances are cached, a
        // formatter keeps that info even if the dynamic locale data changes later.
        super(pattern, I18nMediator.getDynamicI18nDateTimeFormatInfo());
    }

    /**
     * Formats a date in the TZ of the client
     *
     * @param date the date
     * @return the String. Never {@code null}
     */
    @Nonnull
    public String formatWithClientTimezone(final Date date) {
        // getTimezoneOffset is in minutes; for example UTC+2 gives -120, the sign convention GWT's
        // createTimeZone expects. The offset is taken from the date being formatted, so dates on
        // the other side of a daylight-saving change use their own offset.
        final TimeZone tz = TimeZone.createTimeZone(date.getTimezoneOffset());
        return format(date, tz);
    }

    /**
     * Returns a JCDateTimeFormat for given Pattern. Instances are cached.
     *
     * See {@link DateTimeFormat#getFormat(String)} for Pattern Spec
     *
     * @param pattern the pattern
     * @return the Format. Never {@code null}
     */
    @Nonnull
    public static JCDateTimeFormat forPattern(final String pattern) {
        return FORMATTER.get(pattern);
    }

}
