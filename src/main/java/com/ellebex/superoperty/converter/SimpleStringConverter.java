/*
 * Passes the stored string through unchanged, null included, and writes any object by toString;
 * convertToObject rejects no value.
 */
package com.ellebex.superoperty.converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The value is the string itself.
 */
public class SimpleStringConverter implements Converter {

    @Override
    @CheckForNull
    public Object convertToObject(@Nullable final String value) {
        return value;
    }

    @Override
    @CheckForNull
    public String convertFromObject(@Nullable final Object value) {
        return value == null ? null : value.toString();
    }
}
