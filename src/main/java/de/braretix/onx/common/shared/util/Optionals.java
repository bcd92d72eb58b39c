package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Functions around Guava's {@link Optional} (GWT translatable).
 */
public final class Optionals {

    private Optionals() {
        // utility class
    }

    /**
     * @return a function that unwraps an optional to its value or null (also for a null optional)
     */
    @Nonnull
    public static <T> Function<Optional<? extends T>, T> orNullFunction() {
        return new Function<Optional<? extends T>, T>() {
            @Override
            public T apply(@Nullable final Optional<? extends T> input) {
                // A null optional is treated like an absent one; both give null.
                return input == null ? null : input.orNull();
            }
        };
    }

    /**
     * @return a function that wraps a nullable value into an optional
     */
    @Nonnull
    public static <T> Function<T, Optional<T>> fromNullableFunction() {
        return new Function<T, Optional<T>>() {
            @Override
            public Optional<T> apply(@Nullable final T input) {
                // Null becomes an absent optional, and any other value is wrapped.
                return Optional.fromNullable(input);
            }
        };
    }
}
