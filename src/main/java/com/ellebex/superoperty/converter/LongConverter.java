/*
 * Parses trimmed decimal text into a Long and writes a value back by toString; blank text reads as
 * null.
 */
package com.ellebex.superoperty.converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A whole number ({@link Long}); an empty value is null.
 */
public class LongConverter implements Converter {

    @Override
    @CheckForNull
    public Object convertToObject(@Nullable final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            // A leading sign is accepted, as in "-42"; text outside the long range or with a
            // decimal point, as in "1.5", throws NumberFormatException, which is rethrown as
            // IllegalArgumentException with the value in the message.
            return Long.valueOf(value.trim());
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value, e);
        }
    }

    @Override
    @CheckForNull
    public String convertFromObject(@Nullable final Object value) {
        return value == null ? null : value.toString();
    }
}
