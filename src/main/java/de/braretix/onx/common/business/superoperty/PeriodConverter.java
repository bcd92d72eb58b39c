package de.braretix.onx.common.business.superoperty;

import com.ellebex.superoperty.converter.Converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Converts a setting to a {@link Period}: written as numbers with units, e.g. {@code 12h},
 * {@code 1d12h}, {@code 30m}, {@code 2w} (w, d, h, m, s), or in ISO 8601 ({@code PT12H}). An empty value
 * is no period (null).
 */
public class PeriodConverter implements Converter {

    /**
     * The fields are parsed in this order, largest unit first: "1d12h" parses, "12h1d" does not.
     * Joda formatters are immutable, so one shared instance serves all threads.
     */
    private static final PeriodFormatter FORMATTER = new PeriodFormatterBuilder()
            .appendWeeks().appendSuffix("w")
            .appendDays().appendSuffix("d")
            .appendHours().appendSuffix("h")
            .appendMinutes().appendSuffix("m")
            .appendSeconds().appendSuffix("s")
            .toFormatter();

    public PeriodConverter() {
        // created by the superoperty container
    }

    @CheckForNull
    @Override
    public Object convertToObject(@Nullable final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        final String s = value.trim();
        // ISO designators are upper-cased, so "pt12h" is read as "PT12H".
        if (s.startsWith("P") || s.startsWith("p")) {
            return Period.parse(s.toUpperCase());
        }
        // Case and spaces are ignored in the short form: "1D 12H" becomes "1d12h".
        return FORMATTER.parsePeriod(s.toLowerCase().replace(" ", ""));
    }

    @CheckForNull
    @Override
    public String convertFromObject(@Nullable final Object value) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Period)) {
            throw new IllegalArgumentException("Not a period: " + value);
        }
        final Period period = (Period) value;
        // Years, months and millis have no unit letter in the short form. Such periods are written
        // in ISO 8601, e.g. one month as "P1M", which convertToObject reads back through its "P"
        // branch.
        if (period.getYears() != 0 || period.getMonths() != 0 || period.getMillis() != 0) {
            return period.toString();
        }
        return FORMATTER.print(period);
    }
}
