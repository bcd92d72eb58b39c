package de.braretix.onx.common.business.configfile.boolexpr;

import javax.annotation.Nonnull;

/**
 * Gives the values of the variables of an expression; the value may itself be an expression that is
 * evaluated later.
 */
@FunctionalInterface
public interface EvalContext {

    /**
     * @return the value of the variable
     * @throws EvalException if the variable cannot be evaluated
     */
    @Nonnull
    BoolExpr eval(@Nonnull VarExpr varExpr) throws EvalException;
}
