package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link to an entity; the client shows the preview of the entity on it.
 */
public class EntityLink extends Link {

    private static final long serialVersionUID = 1L;

    private EntityId _entityId;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityLink() {
        // For serialization
    }

    /**
     * Equality and hash come from Link, which also compares classes, so an EntityLink never equals
     * a plain Link with the same text and address.
     */
    public EntityLink(@Nullable final String text, @Nullable final String href, @Nonnull final EntityId entityId) {
        super(text, href);
        _entityId = entityId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }
}
