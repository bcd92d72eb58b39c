/*
 * A leaf of the expression tree that names one variable. Its equality, hash and text come from
 * that name and parameter alone, and it is the point where replace asks an evaluation context for
 * a value.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A variable: the name (and parameter) of an authority.
 */
public final class VarExpr extends BoolExpr {

    private final NameAndParam _varName;

    VarExpr(@Nullable final ConfFilePosition pos, @Nonnull final NameAndParam varName) {
        super(pos);
        _varName = varName;
    }

    @Nonnull
    public NameAndParam getVarName() {
        return _varName;
    }

    @Override
    public <T> T accept(final BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    BoolExpr replace(final EvalContext replacement) {
        // Delegates to the context; an ImmutableBoolContext, for example, returns TRUE or FALSE.
        // Replacing a whole tree thus turns its variables into constants that simplify can then
        // fold.
        return replacement.eval(this);
    }

    @Override
    public BoolExpr simplify() {
        // A variable cannot be reduced any further.
        return this;
    }

    @Override
    void collectVariables(final Set<NameAndParam> result) {
        result.add(_varName);
    }

    @Override
    public boolean test(final Predicate<VarExpr> predicate) {
        return predicate.test(this);
    }

    @Override
    public int hashCode() {
        return _varName.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // The position is ignored, so the same variable written at two places in the file is
        // equal.
        return obj instanceof VarExpr && ((VarExpr) obj)._varName.equals(_varName);
    }

    @Override
    public String toString() {
        return _varName.toString();
    }
}
