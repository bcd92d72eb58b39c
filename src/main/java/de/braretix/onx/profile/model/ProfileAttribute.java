/*
 * An immutable value holding an attribute's name, type and ordered values, compared on all three.
 * TO_NAME lets collections of attributes be mapped or indexed by name.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The values of one attribute of a profile (in one block of a section).
 */
@ParametersAreNonnullByDefault
public final class ProfileAttribute {

    /**
     * Gives the attribute name; null stays null.
     */
    public static final Function<ProfileAttribute, String> TO_NAME = new Function<ProfileAttribute, String>() {
        @Override
        public String apply(@Nullable final ProfileAttribute input) {
            // A null attribute gives null instead of throwing.
            return input != null ? input.getName() : null;
        }
    };

    private final String _name;
    private final ProfileAttributeType _type;
    private final ImmutableList<String> _values;

    /**
     * Arguments are stored without checks, and the values list is kept as passed since
     * ImmutableList cannot change.
     */
    public ProfileAttribute(final String name, final ProfileAttributeType type, final ImmutableList<String> values) {
        _name = name;
        _type = type;
        _values = values;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ProfileAttributeType getType() {
        return _type;
    }

    @Nonnull
    public ImmutableList<String> getValues() {
        return _values;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileAttribute)) {
            return false;
        }
        final ProfileAttribute other = (ProfileAttribute) obj;
        // Types are compared by identity and values by list equality, so order counts: values [a,
        // b] differ from [b, a].
        return _name.equals(other._name) && _type == other._type && _values.equals(other._values);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal attributes get equal hash codes.
        return Objects.hash(_name, _type, _values);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", _name).add("type", _type).add("values", _values).toString();
    }
}
