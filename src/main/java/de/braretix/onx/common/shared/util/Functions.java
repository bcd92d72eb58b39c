package de.braretix.onx.common.shared.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Function helpers missing in Guava.
 */
public final class Functions {

    private Functions() {
        // utility class
    }

    /**
     * @return a function that applies the functions in order and returns the first non null result,
     *         or null if all return null
     */
    @Nonnull
    @SafeVarargs
    public static <F, T> Function<F, T> findFirstNonNull(@Nonnull final Function<? super F, ? extends T>... functions) {
        // Arrays.asList is backed by the varargs array, so later writes to a caller-supplied array
        // change the function.
        final List<Function<? super F, ? extends T>> list = Arrays.asList(functions);
        return input -> {
            // Functions after the first non-null result are not applied. With no functions, the
            // result is always null.
            for (final Function<? super F, ? extends T> f : list) {
                final T result = f.apply(input);
                if (result != null) {
                    return result;
                }
            }
            return null;
        };
    }
}
