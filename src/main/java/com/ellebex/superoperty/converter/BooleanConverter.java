/*
 * Reads "true" in any case, after trimming, as true and everything else, null included, as false;
 * only Boolean.TRUE is written as "true", and convertToObject rejects no value.
 */
package com.ellebex.superoperty.converter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * "true" (any case) is true, every other value false.
 */
public class BooleanConverter implements Converter {

    @Override
    @Nonnull
    public Object convertToObject(@Nullable final String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    @Override
    @Nonnull
    public String convertFromObject(@Nullable final Object value) {
        // Anything but Boolean.TRUE, such as null or the string "true", is written as "false".
        return Boolean.toString(Boolean.TRUE.equals(value));
    }
}
