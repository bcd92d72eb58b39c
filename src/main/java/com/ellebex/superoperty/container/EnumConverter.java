/*
 * Resolves an enum class by name once, when the converter is built, then maps a trimmed constant
 * name to that enum's constant and a constant back to its name; blank text reads as null and an
 * unknown name throws.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.converter.Converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A constant of the enum whose class name is the converter argument, stored by name.
 */
public class EnumConverter implements Converter {

    private final Class<? extends Enum<?>> _enumClass;

    @SuppressWarnings("unchecked")
    public EnumConverter(@Nonnull final String enumClassName) {
        try {
            // A class that exists but is no enum is rejected at once, so getEnumConstants below is
            // only called on an enum class.
            final Class<?> clazz = Class.forName(enumClassName);
            if (!clazz.isEnum()) {
                throw new IllegalArgumentException(enumClassName + " is no enum");
            }
            _enumClass = (Class<? extends Enum<?>>) clazz;
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown enum " + enumClassName, e);
        }
    }

    @Override
    @CheckForNull
    public Object convertToObject(@Nullable final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // Linear search by exact, case-sensitive name: " RED " finds RED, but "red" does not.
        for (final Enum<?> constant : _enumClass.getEnumConstants()) {
            if (constant.name().equals(value.trim())) {
                return constant;
            }
        }
        // The message quotes the value as given, before trimming.
        throw new IllegalArgumentException("'" + value + "' is no constant of " + _enumClass.getName());
    }

    @Override
    @CheckForNull
    public String convertFromObject(@Nullable final Object value) {
        // An enum is written by name(), not toString(), so the text matches the name lookup when
        // read back.
        return value instanceof Enum ? ((Enum<?>) value).name() : value == null ? null : value.toString();
    }
}
