package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * Creates {@link ImmutableBoolContext}s.
 */
public final class BoolContexts {

    /**
     * No variable is true.
     */
    public static final ImmutableBoolContext EMPTY_CONTEXT = new ImmutableBoolContext.SetContext(ImmutableSet.<NameAndParam>of());

    /**
     * Every variable is true.
     */
    public static final ImmutableBoolContext ALWAYS_TRUE = new ImmutableBoolContext.AlwaysTrueContext();

    private BoolContexts() {
        // utility class
    }

    /**
     * @return the context in which only the variable of the name (without parameter) is true
     */
    @Nonnull
    public static ImmutableBoolContext singleMatch(@Nonnull final String name) {
        // The parameter is null, so only the plain NAME is true here; NAME(p) is false for every
        // parameter p.
        return new ImmutableBoolContext.SetContext(ImmutableSet.of(new NameAndParam(name, null)));
    }

    /**
     * @return the context in which the variables are true
     */
    @Nonnull
    public static ImmutableBoolContext multiMatch(@Nonnull final ImmutableSet<NameAndParam> variables) {
        // A variable without parameter is also true whenever a listed variable has its name, e.g.
        // NAME is true for {NAME(a)}.
        return new ImmutableBoolContext.SetContext(variables);
    }
}
