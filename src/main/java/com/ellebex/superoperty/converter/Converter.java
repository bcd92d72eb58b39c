package com.ellebex.superoperty.converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Converts the stored string value of a {@link com.ellebex.superoperty.Property} to its object and
 * back. A converter is created by the container from its class, with the converter argument of the
 * property (when given) as only constructor argument.
 */
public interface Converter {

    /**
     * The object of a stored value.
     *
     * @throws IllegalArgumentException if the value is not valid for this converter
     */
    @CheckForNull
    Object convertToObject(@Nullable String value);

    /**
     * The stored value of an object.
     */
    @CheckForNull
    String convertFromObject(@Nullable Object value);
}
