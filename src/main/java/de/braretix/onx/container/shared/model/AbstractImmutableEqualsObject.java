package de.braretix.onx.container.shared.model;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Base class of immutable value objects whose equality, hash code and string form are given by
 * the values handed to the constructor. Two objects are equal when they are of the same class and
 * their values are equal.
 */
public abstract class AbstractImmutableEqualsObject {

    private final Object[] _equalityValues;

    private final int _hashCode;

    /**
     * A null varargs array is treated as no values, so equals, hashCode and toString never meet a
     * null array.
     */
    protected AbstractImmutableEqualsObject(@Nullable final Object... equalityValues) {
        _equalityValues = equalityValues != null ? equalityValues : new Object[0];
        // The hash is computed once from the array as passed. Neither the array nor its elements
        // may change afterwards.
        _hashCode = 31 * getClass().getName().hashCode() + Arrays.deepHashCode(_equalityValues);
    }

    @Override
    public final int hashCode() {
        return _hashCode;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, so a subclass instance never equals a parent instance
        // with the same values.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final AbstractImmutableEqualsObject other = (AbstractImmutableEqualsObject) obj;
        // Comparing the cached hashes first skips the deep comparison for most unequal objects.
        return _hashCode == other._hashCode && Arrays.deepEquals(_equalityValues, other._equalityValues);
    }

    @Override
    public String toString() {
        return getClass().getName() + Arrays.deepToString(_equalityValues);
    }
}
