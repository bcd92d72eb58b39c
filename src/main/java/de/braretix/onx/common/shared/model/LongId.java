package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of all ids that wrap a single number. Two ids are equal when they are of the same class
 * and carry the same number; the string form is the plain number.
 */
public abstract class LongId implements Id, Comparable<LongId> {

    /**
     * Projects an id to its number; a null id maps to null.
     */
    public static final Function<LongId, Long> TO_LONG = new Function<LongId, Long>() {
        @Override
        public Long apply(@Nullable final LongId input) {
            // Null maps to null instead of failing, for use on lists that hold null ids.
            return value(input);
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * The id number.
     */
    private long _id;

    /**
     * Constructor for serialization.
     */
    protected LongId() {
        // For serialization
    }

    /**
     * @param id the id number
     */
    protected LongId(final long id) {
        _id = id;
    }

    /**
     * @return the id number
     */
    public long getId() {
        return _id;
    }

    /**
     * @return the id number as a {@link Long}
     */
    @Nonnull
    public Long idAsLongValue() {
        return Long.valueOf(_id);
    }

    /**
     * @param id an id, or null
     * @return the number of the id, or null for a null id
     */
    @CheckForNull
    public static Long value(@Nullable final LongId id) {
        return id != null ? id.idAsLongValue() : null;
    }

    @Override
    public int compareTo(@Nonnull final LongId o) {
        // Compares without subtracting, so very large and very negative numbers cannot overflow
        // the result.
        return _id < o._id ? -1 : (_id == o._id ? 0 : 1);
    }

    @Override
    public int hashCode() {
        // Same formula as Long.hashCode: the high and low 32 bits are folded together.
        return (int) (_id ^ (_id >>> 32));
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class must match, so ids of two kinds with the same number are not equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return _id == ((LongId) obj)._id;
    }

    @Override
    public String toString() {
        return String.valueOf(_id);
    }
}
