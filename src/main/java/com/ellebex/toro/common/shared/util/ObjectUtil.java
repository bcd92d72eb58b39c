package com.ellebex.toro.common.shared.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Null handling helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
        // utility class
    }

    /**
     * @return the reference
     * @throws NullPointerException if it is null
     */
    @Nonnull
    public static <T> T checkNotNull(@Nullable final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Maps false to null, so a false flag is left out of a JSON document.
     *
     * @return {@link Boolean#TRUE} for true, null for false or null
     */
    @CheckForNull
    public static Boolean falseToNull(@Nullable final Boolean value) {
        // Only TRUE survives. False and null both become null and cannot be told apart afterwards.
        return Boolean.TRUE.equals(value) ? Boolean.TRUE : null;
    }
}
