package de.braretix.onx.util.shared;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link Function} that maps null to null and hands every other input to {@link #applySafe(Object)}.
 *
 * @param <F> the input type
 * @param <T> the output type
 */
public abstract class NullPermeableFunction<F, T> implements Function<F, T> {

    @Override
    @CheckForNull
    public T apply(@Nullable final F input) {
        // applySafe is never called with null. Because applySafe may also return null, a null
        // result does not show whether the input was null.
        return input == null ? null : applySafe(input);
    }

    /**
     * @param input the input, never null
     * @return the output, may be null
     */
    @CheckForNull
    protected abstract T applySafe(@Nonnull F input);
}
