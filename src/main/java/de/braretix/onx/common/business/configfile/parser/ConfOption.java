package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.AuthorityModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One option of an OPTIONS entry of the configuration file, e.g. one authority a privacy setting can
 * be opened for: its name, the condition it stands for and how it is offered ({@link AuthorityModel.Modifier}).
 */
public final class ConfOption extends AbstractConfNode {

    /**
     * The predicates treat null as not matching; the functions below map null to null.
     */
    public static final Predicate<ConfOption> IS_DEFAULT = new Predicate<ConfOption>() {
        @Override
        public boolean apply(@Nullable final ConfOption input) {
            return input != null && input.isDefault();
        }
    };

    /**
     * The options that are selected when nothing was chosen yet (default or forced ones).
     */
    public static final Predicate<ConfOption> IS_PRE_SELECTED = new Predicate<ConfOption>() {
        @Override
        public boolean apply(@Nullable final ConfOption input) {
            // A forced option counts as pre-selected as well.
            return input != null && (input.isDefault() || input.isForced());
        }
    };

    /**
     * The options that are always selected and cannot be unselected.
     */
    public static final Predicate<ConfOption> IS_FORCED = new Predicate<ConfOption>() {
        @Override
        public boolean apply(@Nullable final ConfOption input) {
            return input != null && input.isForced();
        }
    };

    /**
     * Returns the current condition, which setExpr may have replaced.
     */
    public static final Function<ConfOption, BoolExpr> GET_EXPR = new Function<ConfOption, BoolExpr>() {
        @Override
        public BoolExpr apply(@Nullable final ConfOption input) {
            return input == null ? null : input.getExpr();
        }
    };

    public static final Function<ConfOption, AuthorityModel> GET_AUTHORITY_MODEL = new Function<ConfOption, AuthorityModel>() {
        @Override
        public AuthorityModel apply(@Nullable final ConfOption input) {
            // A new model per call, carrying only name and modifier, not the condition.
            return input == null ? null : new AuthorityModel(input.getName(), input.getModifier());
        }
    };

    private final String _name;

    private final AuthorityModel.Modifier _modifier;

    /**
     * Not final, because setExpr replaces the condition after reading.
     */
    private BoolExpr _expr;

    public ConfOption(@Nullable final ConfFilePosition pos, @Nonnull final String name, @Nonnull final BoolExpr expr,
            @Nonnull final AuthorityModel.Modifier modifier) {
        super(pos);
        _name = name;
        _expr = expr;
        _modifier = modifier;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return the condition the option stands for
     */
    @Nonnull
    public BoolExpr getExpr() {
        return _expr;
    }

    /**
     * Replaces the condition (when the authorities of the file are substituted).
     */
    public void setExpr(@Nonnull final BoolExpr expr) {
        _expr = expr;
    }

    @Nonnull
    public AuthorityModel.Modifier getModifier() {
        return _modifier;
    }

    /**
     * @return true if the option is selected without being chosen
     */
    public boolean isDefault() {
        return _modifier.isDefault();
    }

    /**
     * @return true if the option is always selected
     */
    public boolean isForced() {
        return _modifier.isForced();
    }

    @Override
    public String toString() {
        return _name + "[" + _modifier + "] = " + _expr;
    }
}
