package de.braretix.onx.common.shared.util;

import java.math.BigDecimal;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Null safe number conversions (GWT translatable).
 */
public final class Numbers {

    private Numbers() {
        // utility class
    }

    /**
     * @return the value, 0 for null
     */
    public static int intValue(@Nullable final Integer value) {
        return value == null ? 0 : value.intValue();
    }

    /**
     * @return the value, the default for null
     */
    public static int intValue(@Nullable final Number value, final int defaultValue) {
        // This narrows without a range check, e.g. 3.9 gives 3 and a large Long wraps. The
        // one-argument intValue(Long) checks the range instead.
        return value == null ? defaultValue : value.intValue();
    }

    /**
     * @return the value as int, 0 for null
     * @throws ArithmeticException if the value does not fit into an int
     */
    public static int intValue(@Nullable final Long value) {
        return value == null ? 0 : longToInt(value.longValue());
    }

    /**
     * @return the value, 0 for null
     */
    public static long longValue(@Nullable final Long value) {
        return value == null ? 0L : value.longValue();
    }

    /**
     * @return the value as int
     * @throws ArithmeticException if the value does not fit into an int
     */
    public static int longToInt(final long value) {
        // Checking before the cast makes 2147483648L throw instead of silently becoming
        // -2147483648.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new ArithmeticException("integer overflow: " + value);
        }
        return (int) value;
    }

    /**
     * @return the value as Integer, null for null
     */
    @CheckForNull
    public static Integer toInteger(@Nullable final Number value) {
        // This narrows like Number.intValue, with no overflow check.
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    /**
     * @return the value as BigDecimal, null for null
     */
    @CheckForNull
    public static BigDecimal toBigDecimal(@Nullable final Number value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Integral types convert exactly through longValue with scale 0.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(value.longValue());
        }
        // Other types go through toString, so a Double 0.1 gives 0.1, not its binary expansion.
        // NaN or Infinity throws NumberFormatException.
        return new BigDecimal(value.toString());
    }
}
