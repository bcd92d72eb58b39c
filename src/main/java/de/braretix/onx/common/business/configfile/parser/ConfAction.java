package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entry of the ACTIONS of the configuration file: who may do the action at the end of the path.
 */
public final class ConfAction extends ConfStatement {

    /**
     * A Guava Function for use in transforms. A null input maps to null instead of throwing.
     */
    public static final Function<ConfAction, BoolExpr> GET_EXPR = new Function<ConfAction, BoolExpr>() {
        @Override
        public BoolExpr apply(@Nullable final ConfAction input) {
            return input == null ? null : input.getExpr();
        }
    };

    private final ImmutableList<ConfPathElement> _path;

    private final BoolExpr _expr;

    /**
     * The path is given already parsed into elements, and expr is the condition on the user's
     * authorities.
     */
    public ConfAction(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableList<ConfPathElement> path, @Nonnull final BoolExpr expr) {
        super(pos);
        _path = path;
        _expr = expr;
    }

    @Nonnull
    public ImmutableList<ConfPathElement> getPath() {
        return _path;
    }

    /**
     * @return the condition on the authorities of the user
     */
    @Nonnull
    public BoolExpr getExpr() {
        return _expr;
    }

    @Override
    public void addTo(final ConfFileNode n) {
        n.addAction(this);
    }

    @Override
    public String toString() {
        return "ConfAction(" + getPos() + ", " + _path + ") = " + _expr;
    }
}
