package de.braretix.onx.profile.integration.persistence.ibatis;

import java.io.Serializable;

/**
 * The id of one stored profile attribute value (table row).
 */
public final class ProfileAttributeId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long _id;

    public ProfileAttributeId(final long id) {
        _id = id;
    }

    /**
     * For the persistence layer, which maps the id column to this type.
     */
    public static ProfileAttributeId valueOf(final Long id) {
        // A null column gives a null id instead of failing on unboxing.
        return id != null ? new ProfileAttributeId(id) : null;
    }

    public long getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        // Ids are equal by their number, so a set of ids holds each row only once.
        return this == obj || obj instanceof ProfileAttributeId && _id == ((ProfileAttributeId) obj)._id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(_id);
    }

    @Override
    public String toString() {
        return Long.toString(_id);
    }
}
