package de.braretix.onx.security.oauth.business.server.model;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An OAuth id whose string is the id itself. Two ids are equal if they are of the same class and have the same
 * string.
 */
abstract class AbstractOAuthStringId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _id;

    AbstractOAuthStringId(@Nonnull final String id) {
        // A null id fails here with a NullPointerException.
        _id = Objects.requireNonNull(id);
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        // Classes must match exactly, so a client id and an access token id with the same string
        // are not equal. hashCode uses only the string, which stays consistent with this.
        return this == obj || obj != null && obj.getClass() == getClass() && _id.equals(((AbstractOAuthStringId) obj)._id);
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
