/*
 * The conjunction node of the boolean expressions; outside code builds it through BoolExpr.and,
 * which copies the operands into an ImmutableSet, so repeated operands collapse.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The and of expressions; without operands it is TRUE.
 */
public final class AndExpr extends JunctionExpr {

    /**
     * TRUE is passed as the value of an and without operands.
     */
    AndExpr(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs) {
        super(pos, exprs, TRUE, 1, " and ");
    }

    /**
     * Lets the shared JunctionExpr code build another AndExpr with new operands and position
     * without knowing the subclass.
     */
    @Override
    AndExpr create(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs) {
        return new AndExpr(pos, exprs);
    }

    @Override
    public <T> T accept(final BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
