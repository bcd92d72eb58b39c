package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A boolean expression of the configuration file over variables (authorities like roles and rights):
 * {@code TRUE}, {@code FALSE}, {@code NAME}, {@code NAME(param)}, {@code not}, {@code and}, {@code or}.
 * Expressions are immutable; equality ignores the positions.
 */
public abstract class BoolExpr {

    /**
     * simplify of a constant, a negated constant or a decided junction always returns one of these
     * two instances, without position.
     */
    public static final ConstExpr TRUE = new ConstExpr(null, true);

    public static final ConstExpr FALSE = new ConstExpr(null, false);

    /**
     * Projects an expression to its variables.
     */
    public static final Function<BoolExpr, Iterable<NameAndParam>> GET_USED_VARIABLES = new Function<BoolExpr, Iterable<NameAndParam>>() {
        @Override
        public Iterable<NameAndParam> apply(@Nullable final BoolExpr input) {
            // A null input yields no variables instead of failing.
            return input == null ? ImmutableSet.<NameAndParam>of() : input.usedVariables();
        }
    };

    @Nullable
    private final ConfFilePosition _pos;

    BoolExpr(@Nullable final ConfFilePosition pos) {
        _pos = pos;
    }

    /**
     * @return where the expression is written in the configuration file, null if unknown
     */
    @CheckForNull
    public ConfFilePosition getPos() {
        return _pos;
    }

    @Nonnull
    public static ConstExpr valueOf(final boolean value) {
        return value ? TRUE : FALSE;
    }

    @Nonnull
    public static VarExpr var(@Nonnull final String name) {
        return var(new NameAndParam(name, null));
    }

    @Nonnull
    public static VarExpr var(@Nonnull final NameAndParam nameAndParam) {
        return new VarExpr(null, nameAndParam);
    }

    @Nonnull
    public static VarExpr var(@Nonnull final Authority authority) {
        return var(authority.getNameAndParam());
    }

    @Nonnull
    public static VarExpr var(@Nullable final ConfFilePosition pos, @Nonnull final NameAndParam nameAndParam) {
        return new VarExpr(pos, nameAndParam);
    }

    @Nonnull
    public static BoolExpr not(@Nonnull final BoolExpr expr) {
        // The negation takes the position of its operand.
        return new NotExpr(expr.getPos(), expr);
    }

    @Nonnull
    public static BoolExpr and(@Nonnull final BoolExpr... exprs) {
        return and(Arrays.asList(exprs));
    }

    @Nonnull
    public static BoolExpr and(@Nonnull final Iterable<? extends BoolExpr> exprs) {
        return and(null, exprs);
    }

    @Nonnull
    public static BoolExpr and(@Nullable final ConfFilePosition pos, @Nonnull final Iterable<? extends BoolExpr> exprs) {
        // The set drops repeated operands and keeps first-occurrence order, which toString
        // follows; nothing is simplified, so an empty and stays an AndExpr until simplify.
        return new AndExpr(pos, ImmutableSet.copyOf(exprs));
    }

    @Nonnull
    public static BoolExpr or(@Nonnull final BoolExpr... exprs) {
        return or(Arrays.asList(exprs));
    }

    @Nonnull
    public static BoolExpr or(@Nonnull final Iterable<? extends BoolExpr> exprs) {
        return or(null, exprs);
    }

    @Nonnull
    public static BoolExpr or(@Nullable final ConfFilePosition pos, @Nonnull final Iterable<? extends BoolExpr> exprs) {
        return new OrExpr(pos, ImmutableSet.copyOf(exprs));
    }

    /**
     * The visitor design pattern.
     */
    public abstract <T> T accept(@Nonnull BoolExprVisitor<T> visitor);

    /**
     * Replaces every variable by its value in the context and simplifies the result.
     *
     * @throws EvalException if the context cannot evaluate a variable
     */
    @Nonnull
    public BoolExpr eval(@Nonnull final EvalContext context) throws EvalException {
        // Simplifying after the replacement folds the constants the context returns, e.g. and(A,
        // B) with A true and B false gives FALSE.
        return replace(context).simplify();
    }

    /**
     * Replaces the variables the map has a value for; the result is not simplified.
     */
    @Nonnull
    public BoolExpr substitute(@Nonnull final Map<NameAndParam, ? extends BoolExpr> substitutions) {
        return replace(v -> {
            // A variable without an entry in the map stays as it is.
            final BoolExpr value = substitutions.get(v.getVarName());
            return value != null ? value : v;
        });
    }

    /**
     * Replaces the variables the function returns a value (not null) for; the result is not
     * simplified.
     */
    @Nonnull
    public BoolExpr substitute(@Nonnull final Function<NameAndParam, BoolExpr> substitution) {
        return replace(v -> {
            // A null from the function keeps the variable.
            final BoolExpr value = substitution.apply(v.getVarName());
            return value != null ? value : v;
        });
    }

    /**
     * Replaces every variable by what the context gives for it.
     */
    @Nonnull
    abstract BoolExpr replace(@Nonnull EvalContext replacement);

    /**
     * @return an equivalent expression without constants inside, nested operations of the same kind
     *         and repeated operands
     */
    @Nonnull
    public abstract BoolExpr simplify();

    /**
     * @return the variables of the expression
     */
    @Nonnull
    public ImmutableSet<NameAndParam> usedVariables() {
        // The LinkedHashSet drops repeats and keeps the order in which variables first appear.
        final Set<NameAndParam> result = new LinkedHashSet<>();
        collectVariables(result);
        return ImmutableSet.copyOf(result);
    }

    abstract void collectVariables(@Nonnull Set<NameAndParam> result);

    /**
     * @return true if a variable of the expression fulfills the predicate
     */
    public abstract boolean test(@Nonnull Predicate<VarExpr> predicate);

    /**
     * @param knownNames the names of the known variables
     * @throws LoadConfigFileException for the first variable whose name is not known
     */
    public void checkVariables(@Nonnull final Set<String> knownNames) throws LoadConfigFileException {
        // test serves only as a walk: the predicate always returns false, so every variable is
        // visited until the first unknown name throws. Only the name is checked, never the
        // parameter.
        test(v -> {
            if (!knownNames.contains(v.getVarName().getName())) {
                throw new LoadConfigFileException(v.getPos(), "Unknown authority '" + v.getVarName().getName() + "'");
            }
            return false;
        });
    }

    @Nonnull
    static ImmutableList<BoolExpr> replaceAll(@Nonnull final Iterable<BoolExpr> exprs, @Nonnull final EvalContext replacement) {
        final ImmutableList.Builder<BoolExpr> result = ImmutableList.builder();
        for (final BoolExpr e : exprs) {
            result.add(e.replace(replacement));
        }
        return result.build();
    }
}
