package de.braretix.onx.integration.shared.model;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Id of a person in an external system, e.g. the user name in Confluence.
 */
public final class ExternalPersonId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;

    /**
     * Used only by serialization.
     */
    @Deprecated
    ExternalPersonId() {
    }

    public ExternalPersonId(@Nonnull final String id) {
        _id = Preconditions.checkNotNull(id, "id");
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof ExternalPersonId && _id.equals(((ExternalPersonId) obj)._id);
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
