package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The short form of an object for lists and badges: id, type and name.
 *
 * @param <I> the type of the id
 * @param <T> the type of the type
 */
public interface Teaser<I extends LongId, T extends Type> {

    /**
     * Projects a teaser to its name.
     */
    Function<Teaser<?, ?>, String> GET_NAME = new Function<Teaser<?, ?>, String>() {
        @Override
        public String apply(@Nullable final Teaser<?, ?> input) {
            return input == null ? null : input.getName();
        }
    };

    /**
     * The id type is bounded to LongId, so every teaser carries a number id.
     */
    @Nonnull
    I getId();

    @Nonnull
    T getType();

    /**
     * The name is not marked non-null, so GET_NAME may return null even for a non-null teaser.
     */
    String getName();
}
