package de.braretix.onx.common.shared.model.attributes;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A range of numbers (of values, of characters, of reviewers) with a minimum and an optional maximum.
 */
public class Range implements Serializable {

    /**
     * At most one value, none required.
     */
    public static final Range DEFAULT = new Range(0, Long.valueOf(1));

    /**
     * At least one, no maximum.
     */
    public static final Range UNRESTRICTED_NON_ZERO = new Range(1, null);

    private static final long serialVersionUID = 1L;

    private long _min;

    private Long _max;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected Range() {
        // For serialization
    }

    /**
     * @param min the minimum
     * @param max the maximum, null for no maximum
     * @throws IllegalArgumentException if the maximum is below the minimum
     */
    public Range(final long min, @Nullable final Long max) {
        // A minimum equal to the maximum is allowed, e.g. [1, 1] means exactly one. A null maximum
        // skips the check.
        if (max != null && max.longValue() < min) {
            throw new IllegalArgumentException("maximum " + max + " is below the minimum " + min);
        }
        _min = min;
        _max = max;
    }

    /**
     * Boxes the primitive minimum, so the result is never null.
     */
    public Long getMin() {
        return Long.valueOf(_min);
    }

    /**
     * @return the maximum, null if there is none
     */
    @CheckForNull
    public Long getMax() {
        return _max;
    }

    public boolean hasMaximum() {
        return _max != null;
    }

    /**
     * @return true if the number is within the range
     */
    public boolean contains(final long number) {
        // A null maximum means no upper bound: [1, *] contains every number from 1 upwards.
        return number >= _min && (_max == null || number <= _max.longValue());
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the minimum; equal ranges still get equal hashes.
        return (int) _min * 31 + (_max == null ? 0 : _max.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Range)) {
            return false;
        }
        final Range other = (Range) obj;
        // Long.equals compares values, so two separately boxed maxima with the same number are
        // equal.
        return _min == other._min && (_max == null ? other._max == null : _max.equals(other._max));
    }

    @Override
    public String toString() {
        // For example "[0, 1]", or "[1, *]" when there is no maximum.
        return "[" + _min + ", " + (_max == null ? "*" : _max.toString()) + "]";
    }
}
