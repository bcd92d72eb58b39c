package de.braretix.onx.security.oauth.business.server.model;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The id of an OAuth client.
 */
public final class OAuthClientId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _id;

    public OAuthClientId(@Nonnull final String id) {
        _id = Objects.requireNonNull(id);
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof OAuthClientId && _id.equals(((OAuthClientId) obj)._id);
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
