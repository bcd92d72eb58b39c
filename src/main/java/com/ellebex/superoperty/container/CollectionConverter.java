/*
 * Turns a comma-separated string into an immutable list of trimmed, non-empty entries and joins a
 * collection back with commas; for example " a, ,b " gives [a, b], which is written back as "a,b".
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.converter.Converter;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A comma-separated list of strings (surrounding blanks and empty entries are dropped), as an
 * {@link ImmutableList}.
 */
public class CollectionConverter implements Converter {

    private static final Splitter SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();
    /**
     * Null elements are left out of the joined string instead of failing.
     */
    private static final Joiner JOINER = Joiner.on(',').skipNulls();

    @Override
    @Nonnull
    public Object convertToObject(@Nullable final String value) {
        return value == null ? ImmutableList.of() : ImmutableList.copyOf(SPLITTER.split(value));
    }

    @Override
    @Nonnull
    public String convertFromObject(@Nullable final Object value) {
        if (value instanceof Collection) {
            return JOINER.join((Collection<?>) value);
        }
        // A value that is no collection is written by toString, and null as the empty string.
        return value == null ? "" : value.toString();
    }
}
