/*
 * A constant leaf of a boolean expression, holding a value and an optional position; it has no
 * variables, so replacing, collecting and testing all leave it as it is.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * {@code TRUE} or {@code FALSE}.
 */
public final class ConstExpr extends BoolExpr {

    private final boolean _value;

    /**
     * Package-private: BoolExpr.TRUE and BoolExpr.FALSE are built here with a null position.
     */
    ConstExpr(@Nullable final ConfFilePosition pos, final boolean value) {
        super(pos);
        _value = value;
    }

    public boolean isValue() {
        return _value;
    }

    @Override
    public <T> T accept(final BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    BoolExpr replace(final EvalContext replacement) {
        return this;
    }

    @Override
    public BoolExpr simplify() {
        // Swaps in the shared constant and drops the position: a parsed TRUE at file.conf:2:5
        // simplifies to BoolExpr.TRUE, whose position is null.
        return valueOf(_value);
    }

    @Override
    void collectVariables(final Set<NameAndParam> result) {
        // no variables
    }

    @Override
    public boolean test(final Predicate<VarExpr> predicate) {
        // No variable exists, so the predicate is never asked and the answer is always false.
        return false;
    }

    @Override
    public int hashCode() {
        // The same values Boolean.hashCode uses; the position is left out to match equals.
        return _value ? 1231 : 1237;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares only the value, so TRUE read at any position equals BoolExpr.TRUE.
        return obj instanceof ConstExpr && ((ConstExpr) obj)._value == _value;
    }

    @Override
    public String toString() {
        return _value ? "TRUE" : "FALSE";
    }
}
