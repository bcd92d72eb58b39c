/*
 * Negates one operand. simplify folds constants and double negation, replace and the variable
 * queries pass straight through to the operand, and printing puts parentheses around any operand
 * that is not a variable or a constant.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The negation of an expression.
 */
public final class NotExpr extends BoolExpr {

    private final BoolExpr _expr;

    NotExpr(@Nullable final ConfFilePosition pos, @Nonnull final BoolExpr expr) {
        super(pos);
        _expr = expr;
    }

    @Nonnull
    public BoolExpr getExpr() {
        return _expr;
    }

    @Override
    public <T> T accept(final BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    BoolExpr replace(final EvalContext replacement) {
        return new NotExpr(getPos(), _expr.replace(replacement));
    }

    @Override
    public BoolExpr simplify() {
        final BoolExpr inner = _expr.simplify();
        // A constant operand folds to the opposite constant, e.g. not TRUE simplifies to FALSE.
        if (inner instanceof ConstExpr) {
            return valueOf(!((ConstExpr) inner).isValue());
        }
        // Double negation cancels, e.g. not (not a) simplifies to a.
        if (inner instanceof NotExpr) {
            return ((NotExpr) inner)._expr;
        }
        return new NotExpr(getPos(), inner);
    }

    @Override
    void collectVariables(final Set<NameAndParam> result) {
        _expr.collectVariables(result);
    }

    @Override
    public boolean test(final Predicate<VarExpr> predicate) {
        return _expr.test(predicate);
    }

    @Override
    public int hashCode() {
        // The bitwise complement keeps the hash apart from the operand's own hash.
        return ~_expr.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof NotExpr && ((NotExpr) obj)._expr.equals(_expr);
    }

    @Override
    public String toString() {
        // Prints e.g. not a, but not (a or b).
        return "not " + (_expr instanceof VarExpr || _expr instanceof ConstExpr ? _expr.toString() : "(" + _expr + ")");
    }
}
