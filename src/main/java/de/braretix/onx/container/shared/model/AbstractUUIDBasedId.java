package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Id;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Base class of the ids that wrap a {@link UUID}. Two ids are equal when they are of the same class
 * and carry the same uuid.
 */
public abstract class AbstractUUIDBasedId implements Id {

    private static final long serialVersionUID = 1L;

    /**
     * This is null only for an instance made by the serialization constructor; hashCode, equals
     * and toString tolerate that.
     */
    private UUID _id;

    /**
     * Constructor for serialization.
     */
    protected AbstractUUIDBasedId() {
        // For serialization
    }

    protected AbstractUUIDBasedId(@Nonnull final UUID id) {
        // A null uuid is rejected here so that constructed ids always carry one.
        if (id == null) {
            throw new NullPointerException("id");
        }
        _id = id;
    }

    @Nonnull
    public UUID getId() {
        return _id;
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, so two id types wrapping the same uuid are not equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final AbstractUUIDBasedId other = (AbstractUUIDBasedId) obj;
        return _id == null ? other._id == null : _id.equals(other._id);
    }

    @Override
    public String toString() {
        // This prints "null" for an id that was never given a uuid.
        return String.valueOf(_id);
    }
}
