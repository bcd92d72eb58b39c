/*
 * Checks a string against a pattern compiled once from the converter argument and returns it
 * unchanged; the whole string must match, not just a part.
 */
package com.ellebex.superoperty.converter;

import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A string that must match the regular expression given as converter argument.
 */
public class RegexpCheckConverter implements Converter {

    private final Pattern _pattern;

    public RegexpCheckConverter(@Nonnull final String regexp) {
        // An invalid expression throws PatternSyntaxException, an IllegalArgumentException, when
        // the converter is built.
        _pattern = Pattern.compile(regexp);
    }

    @Override
    @CheckForNull
    public Object convertToObject(@Nullable final String value) {
        // Null is checked as the empty string, so with "a*" a null value passes and null is
        // returned, while "a+" rejects it.
        final String string = value == null ? "" : value;
        if (!_pattern.matcher(string).matches()) {
            throw new IllegalArgumentException("'" + string + "' does not match " + _pattern.pattern());
        }
        // Returns the input as given, null included.
        return value;
    }

    @Override
    @CheckForNull
    public String convertFromObject(@Nullable final Object value) {
        return value == null ? null : value.toString();
    }
}
