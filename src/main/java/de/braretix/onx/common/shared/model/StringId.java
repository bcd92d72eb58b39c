package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of all ids that wrap a string. Two ids are equal when they are of the same class and carry
 * the same string; the string form is the plain string.
 */
public class StringId implements Id, Comparable<StringId> {

    /**
     * Projects an id to its string; a null id maps to null.
     */
    public static final Function<StringId, String> TO_STRING = new Function<StringId, String>() {
        @Override
        public String apply(@Nullable final StringId input) {
            return input != null ? input.getId() : null;
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * The id string.
     */
    private String _id;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected StringId() {
        // For serialization
    }

    /**
     * @param id the id string
     */
    public StringId(@Nonnull final String id) {
        // This explicit check turns a null into an immediate NullPointerException. The annotation
        // alone would not stop a null.
        if (id == null) {
            throw new NullPointerException("id");
        }
        _id = id;
    }

    /**
     * @return the id string
     */
    @Nonnull
    public String getId() {
        return _id;
    }

    @Override
    public int compareTo(@Nonnull final StringId o) {
        // Ids are ordered by the string alone, ignoring the class. So compareTo can return 0 for
        // ids that equals treats as different.
        return _id.compareTo(o._id);
    }

    @Override
    public int hashCode() {
        // A null string can occur only on an instance from the serialization constructor; it
        // hashes to 0.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact classes are compared, so two subclasses holding the same string are not equal,
        // although they share a hash.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final StringId other = (StringId) obj;
        return _id == null ? other._id == null : _id.equals(other._id);
    }

    @Override
    public String toString() {
        return _id;
    }
}
