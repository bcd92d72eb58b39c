package de.braretix.onx.util.shared;

import com.google.common.base.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link Predicate} that is false for null and hands every other input to {@link #applySafe(Object)}.
 *
 * @param <T> the input type
 */
public abstract class NullIsFalsePredicate<T> implements Predicate<T> {

    @Override
    public boolean apply(@Nullable final T input) {
        // Short-circuit evaluation keeps null from ever reaching applySafe, so subclasses need no
        // null check.
        return input != null && applySafe(input);
    }

    /**
     * @param input the input, never null
     * @return the result for the input
     */
    protected abstract boolean applySafe(@Nonnull T input);
}
