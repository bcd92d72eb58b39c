/*
 * Holds a badge field's name, display type and an immutable list of values, and joins those values
 * into one display string.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A named field of a badge (e.g. a profile attribute) with its values.
 */
public class BadgeField implements Serializable {

    /**
     * Projects a field to its name.
     */
    public static final Function<BadgeField, String> TO_NAME = new Function<BadgeField, String>() {
        // Null-safe, so transforming a list that contains null yields null instead of failing.
        @Override
        public String apply(@Nullable final BadgeField input) {
            return input == null ? null : input.getName();
        }
    };

    private static final long serialVersionUID = 1L;

    private String _name;

    private BadgeFieldType _type;

    private ImmutableList<String> _contentList;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected BadgeField() {
        // For serialization
    }

    public BadgeField(@Nonnull final String name, @Nonnull final BadgeFieldType type, @Nullable final Collection<String> contentList) {
        _name = name;
        _type = type;
        // A null collection becomes an empty list; otherwise the values are copied, so later
        // changes to the caller's collection do not show here, and a null element makes
        // ImmutableList.copyOf throw.
        _contentList = contentList == null ? ImmutableList.<String>of() : ImmutableList.copyOf(contentList);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public BadgeFieldType getType() {
        return _type;
    }

    @Nonnull
    public ImmutableList<String> getContentList() {
        return _contentList;
    }

    /**
     * @return the values, separated by ", "
     */
    @Nonnull
    public String getContent() {
        final StringBuilder result = new StringBuilder();
        for (final String content : _contentList) {
            // The separator depends on what is already written, not on position: ["a", "b"] gives
            // "a, b", an empty list gives "", and ["", "b"] gives "b" because the empty first
            // value leaves the builder empty.
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(content);
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return _name + "=" + _contentList;
    }
}
