package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A type of objects (item types, entity types, ...) with a unique name.
 */
public interface Type {

    /**
     * Projects a type to its name.
     */
    Function<Type, String> TO_NAME = new Function<Type, String>() {
        @Override
        public String apply(@Nullable final Type input) {
            // Null maps to null rather than throwing, so the function also works on collections
            // that contain nulls.
            return input == null ? null : input.name();
        }
    };

    /**
     * @return the unique name of the type
     */
    @Nonnull
    String name();
}
