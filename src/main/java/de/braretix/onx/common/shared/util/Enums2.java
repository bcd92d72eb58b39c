package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum helpers (GWT translatable).
 */
public final class Enums2 {

    /**
     * Projects an enum constant to its name.
     */
    public static final Function<Enum<?>, String> NAME = new Function<Enum<?>, String>() {
        @Override
        public String apply(@Nullable final Enum<?> input) {
            // A null constant maps to null instead of throwing, since Guava functions may be
            // applied to null.
            return input == null ? null : input.name();
        }
    };

    private Enums2() {
        // utility class
    }

    /**
     * @return the constants by their name
     */
    @Nonnull
    @SafeVarargs
    public static <E extends Enum<E>> ImmutableMap<String, E> index(@Nonnull final E... values) {
        final ImmutableMap.Builder<String, E> result = ImmutableMap.builder();
        // The builder throws IllegalArgumentException on build if a constant is passed twice,
        // because its name becomes a duplicate key.
        for (final E e : values) {
            result.put(e.name(), e);
        }
        return result.build();
    }
}
