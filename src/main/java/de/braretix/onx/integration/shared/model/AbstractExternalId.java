package de.braretix.onx.integration.shared.model;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Base of the ids of the external systems and of what they know; two ids are equal when they are of the same
 * class and carry the same string.
 */
public abstract class AbstractExternalId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;

    /**
     * Used only by serialization.
     */
    @Deprecated
    protected AbstractExternalId() {
    }

    protected AbstractExternalId(@Nonnull final String id) {
        // Rejects null with a NullPointerException whose message is "id".
        _id = Preconditions.checkNotNull(id, "id");
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        // The classes must match: an ExternalPersonId and an ExternalSystemId with the same string
        // are not equal.
        return this == obj || obj != null && obj.getClass() == getClass() && _id.equals(((AbstractExternalId) obj)._id);
    }

    @Override
    public int hashCode() {
        // Uses only the string, which is consistent with equals.
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }
}
