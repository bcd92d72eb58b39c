/*
 * Holds the shared logic of the and/or nodes of the expression tree. A subclass supplies its
 * neutral constant, a hash offset, the operator text and a create factory, and this class uses
 * them to replace variables, flatten and simplify, collect variables, search and print. Operands
 * live in an immutable set, so duplicates collapse and printing follows the set's iteration order.
 * simplify recurses into each operand before looking at it, while replace only rebuilds the node
 * through create and does not simplify it.
 */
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
 * Base of {@link AndExpr} and {@link OrExpr}: an operator over a set of operands with a neutral constant (the
 * value without operands) and the other constant, which decides the whole expression.
 */
public abstract class JunctionExpr extends BoolExpr {

    private final ImmutableSet<BoolExpr> _exprs;

    private final ConstExpr _neutral;

    private final int _hashOffset;

    private final String _operator;

    JunctionExpr(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs,
            @Nonnull final ConstExpr neutral, final int hashOffset, @Nonnull final String operator) {
        super(pos);
        _exprs = exprs;
        _neutral = neutral;
        _hashOffset = hashOffset;
        _operator = operator;
    }

    /**
     * @return the operands
     */
    @Nonnull
    public ImmutableSet<BoolExpr> getExprs() {
        return _exprs;
    }

    /**
     * @return an expression of the same operator over the given operands
     */
    @Nonnull
    abstract JunctionExpr create(@Nullable ConfFilePosition pos, @Nonnull ImmutableSet<BoolExpr> exprs);

    @Override
    BoolExpr replace(final EvalContext replacement) {
        return create(getPos(), ImmutableSet.copyOf(replaceAll(_exprs, replacement)));
    }

    @Override
    public BoolExpr simplify() {
        // The decisive constant is the opposite of the neutral one: for OrExpr, whose neutral is
        // FALSE, it is TRUE.
        final ConstExpr decisive = _neutral.equals(TRUE) ? FALSE : TRUE;
        // LinkedHashSet keeps the operands in first-seen order and drops duplicates that
        // flattening produces.
        final Set<BoolExpr> operands = new LinkedHashSet<>();
        for (final BoolExpr e : _exprs) {
            final BoolExpr simplified = e.simplify();
            // Comparing exact classes means only a nested operand of the same operator is
            // flattened, e.g. (a or (b or c)) becomes (a or b or c), while a nested junction of
            // another class stays one operand.
            if (simplified.getClass() == getClass()) {
                operands.addAll(((JunctionExpr) simplified)._exprs);
            } else if (simplified.equals(decisive)) {
                return decisive;
            } else if (!simplified.equals(_neutral)) {
                operands.add(simplified);
            }
        }
        // Either every operand was neutral or there were none, e.g. (FALSE or FALSE) simplifies to
        // FALSE.
        if (operands.isEmpty()) {
            return _neutral;
        }
        // A single remaining operand replaces the junction itself, e.g. (a or FALSE) simplifies to
        // a.
        if (operands.size() == 1) {
            return operands.iterator().next();
        }
        return create(getPos(), ImmutableSet.copyOf(operands));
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
        // The offset keeps the hashes of different operators over the same operands apart; OrExpr
        // passes 2.
        return 31 * _exprs.hashCode() + _hashOffset;
    }

    @Override
    public boolean equals(final Object obj) {
        // Because the classes must match, an or and another junction over the same operands are
        // unequal; the position is not compared.
        return obj != null && obj.getClass() == getClass() && ((JunctionExpr) obj)._exprs.equals(_exprs);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder("(");
        for (final BoolExpr e : _exprs) {
            // A length above 1 means an operand already follows the opening parenthesis, so the
            // operator goes only between operands, e.g. (a or b).
            if (result.length() > 1) {
                result.append(_operator);
            }
            result.append(e);
        }
        return result.append(')').toString();
    }
}
