package de.braretix.onx.common.shared.model.attributes;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

/**
 * A number input with a range of allowed numbers and a number of decimal places.
 */
public class NumberInput implements Input {

    /**
     * The default minimum (a negative 15 digit number).
     */
    public static final BigDecimal DEFAULT_MIN = new BigDecimal("-999999999999999");

    /**
     * The default maximum (a positive 15 digit number).
     */
    public static final BigDecimal DEFAULT_MAX = new BigDecimal("999999999999999");

    private static final long serialVersionUID = 1L;

    /**
     * Null only after the serialization constructor.
     */
    private BigDecimal _min;

    private BigDecimal _max;

    private int _decimals;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected NumberInput() {
        // For serialization
    }

    public NumberInput(@Nonnull final BigDecimal min, @Nonnull final BigDecimal max, final int decimals) {
        // Zero decimals means whole numbers; only a negative count is rejected.
        if (decimals < 0) {
            throw new IllegalArgumentException("negative number of decimals: " + decimals);
        }
        // The minimum and maximum are stored without being compared with each other, unlike in
        // Range.
        _min = min;
        _max = max;
        _decimals = decimals;
    }

    @Nonnull
    public BigDecimal getMin() {
        return _min;
    }

    @Nonnull
    public BigDecimal getMax() {
        return _max;
    }

    /**
     * @return the number of decimal places
     */
    public int getDecimals() {
        return _decimals;
    }

    @Override
    public <T> T accept(final InputVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
