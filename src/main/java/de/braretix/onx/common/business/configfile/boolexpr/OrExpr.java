/*
 * An or over a set of operands that gives JunctionExpr FALSE as its neutral value, hash offset 2
 * and the text " or ". create lets simplify and replace rebuild nodes of this same class.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The or of expressions; without operands it is FALSE.
 */
public final class OrExpr extends JunctionExpr {

    OrExpr(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs) {
        // An empty or therefore simplifies to FALSE, and any TRUE operand makes it TRUE.
        super(pos, exprs, FALSE, 2, " or ");
    }

    @Override
    OrExpr create(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs) {
        return new OrExpr(pos, exprs);
    }

    @Override
    public <T> T accept(final BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
