package de.braretix.onx.common.business.configfile.boolexpr;

import javax.annotation.Nonnull;

/**
 * The visitor design pattern for {@link BoolExpr}s.
 *
 * @param <T> the result type
 */
public interface BoolExprVisitor<T> {

    /**
     * Each concrete expression calls the overload of its own class from accept.
     */
    T visit(@Nonnull AndExpr expr);

    T visit(@Nonnull OrExpr expr);

    T visit(@Nonnull NotExpr expr);

    T visit(@Nonnull ConstExpr expr);

    T visit(@Nonnull VarExpr expr);
}
