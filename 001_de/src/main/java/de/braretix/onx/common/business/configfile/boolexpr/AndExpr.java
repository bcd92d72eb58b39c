package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The and of expressions; without operands it is TRUE.
 */
public final class AndExpr extends BoolExpr {

    private final ImmutableSet<BoolExpr> _exprs;

    AndExpr(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs) {
        super(pos);
        _exprs = exprs;
    }

    /**
     * @return the operands
     */
    @Nonnull
    public ImmutableSet<BoolExpr> getExprs() {
        return _exprs;
    }

    @Override
    public <T> T accept(final BoolExprVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    BoolExpr replace(final EvalContext replacement) {
        return new AndExpr(getPos(), ImmutableSet.copyOf(replaceAll(_exprs, replacement)));
    }

    @Override
    public BoolExpr simplify() {
        final Set<BoolExpr> operands = new LinkedHashSet<>();
        for (final BoolExpr e : _exprs) {
            final BoolExpr simplified = e.simplify();
            if (simplified instanceof AndExpr) {
                operands.addAll(((AndExpr) simplified)._exprs);
            } else if (simplified.equals(FALSE)) {
                return FALSE;
            } else if (!simplified.equals(TRUE)) {
                operands.add(simplified);
            }
        }
        if (operands.isEmpty()) {
            return TRUE;
        }
        if (operands.size() == 1) {
            return operands.iterator().next();
        }
        return new AndExpr(getPos(), ImmutableSet.copyOf(operands));
    }

    @Override
    void collectVariables(final Set<NameAndParam> result) {
        for (final BoolExpr e : _exprs) {
            e.collectVariables(result);
        }
    }

    @Override
    public boolean test(final Predicate<VarExpr> predicate) {
        for (final BoolExpr e : _exprs) {
            if (e.test(predicate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * _exprs.hashCode() + 1;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof AndExpr && ((AndExpr) obj)._exprs.equals(_exprs);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder("(");
        for (final BoolExpr e : _exprs) {
            if (result.length() > 1) {
                result.append(" and ");
            }
            result.append(e);
        }
        return result.append(')').toString();
    }
}
