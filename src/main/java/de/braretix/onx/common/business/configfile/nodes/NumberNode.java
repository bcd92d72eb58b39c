/*
 * Holds a parsed number as a BigDecimal with its file position; assertNumber returns the node
 * itself.
 */
package de.braretix.onx.common.business.configfile.nodes;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A number of the configuration file.
 */
public final class NumberNode extends ConfJsonNode {

    /**
     * BigDecimal keeps the exact value written in the file, without floating-point rounding.
     */
    private final BigDecimal _value;

    public NumberNode(@Nullable final ConfFilePosition pos, @Nonnull final BigDecimal value) {
        super(pos);
        _value = value;
    }

    @Nonnull
    public BigDecimal getValue() {
        return _value;
    }

    @Override
    public NumberNode assertNumber() {
        return this;
    }

    @Override
    public String toString() {
        // toPlainString avoids exponent notation, e.g. 1E+3 prints as 1000.
        return _value.toPlainString();
    }
}
