package de.braretix.onx.integration.shared.model;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Id of an external system that knows persons by its own ids (configured per system, e.g. "confluence").
 */
public final class ExternalSystemId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;

    /**
     * Used only by serialization.
     */
    @Deprecated
    ExternalSystemId() {
    }

    public ExternalSystemId(@Nonnull final String id) {
        _id = Preconditions.checkNotNull(id, "id");
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof ExternalSystemId && _id.equals(((ExternalSystemId) obj)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }
}
