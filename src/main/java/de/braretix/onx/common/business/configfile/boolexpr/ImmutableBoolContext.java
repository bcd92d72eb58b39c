package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * An immutable set of the variables that are true, e.g. the type and status of an entity; the
 * conditions of the path elements of the configuration file are evaluated in it. A variable without
 * parameter is also true if a variable of its name with some parameter is. Create it with
 * {@link BoolContexts}.
 */
public abstract class ImmutableBoolContext implements EvalContext {

    /**
     * The package-private constructor keeps all subclasses inside this package.
     */
    ImmutableBoolContext() {
        // only BoolContexts creates contexts
    }

    /**
     * @return true if the variable is true in this context
     */
    public abstract boolean contains(@Nonnull NameAndParam variable);

    @Override
    public BoolExpr eval(final VarExpr varExpr) {
        // The result is always the TRUE or FALSE constant, never a further expression.
        return BoolExpr.valueOf(contains(varExpr.getVarName()));
    }

    /**
     * A context with an explicit set of true variables.
     */
    static final class SetContext extends ImmutableBoolContext {

        private final ImmutableSet<NameAndParam> _variables;

        SetContext(@Nonnull final ImmutableSet<NameAndParam> variables) {
            _variables = variables;
        }

        @Override
        public boolean contains(final NameAndParam variable) {
            // An exact match is the only way a variable with a parameter is true: NAME(p) needs
            // NAME(p) itself in the set.
            if (_variables.contains(variable)) {
                return true;
            }
            // Only a query without parameter falls back to a name match: with {NAME(a)}, NAME is
            // true but NAME(b) is not. The scan is linear in the set size.
            if (variable.getParam() == null) {
                for (final NameAndParam v : _variables) {
                    if (v.getName().equals(variable.getName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return _variables.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof SetContext && ((SetContext) obj)._variables.equals(_variables);
        }

        @Override
        public String toString() {
            return _variables.toString();
        }
    }

    /**
     * The context in which every variable is true.
     */
    static final class AlwaysTrueContext extends ImmutableBoolContext {

        @Override
        public boolean contains(final NameAndParam variable) {
            return true;
        }

        @Override
        public int hashCode() {
            // All instances are equal, so all share one constant hash.
            return 17;
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof AlwaysTrueContext;
        }

        @Override
        public String toString() {
            return "[*]";
        }
    }
}
