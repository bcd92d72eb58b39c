package de.braretix.onx.container.shared.model;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * An {@link ItemId} that wraps a {@link UUID}; its string form is "TYPE,uuid".
 */
public abstract class AbstractUUIDBasedItemId extends AbstractUUIDBasedId implements ItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    protected AbstractUUIDBasedItemId() {
        super();
    }

    protected AbstractUUIDBasedItemId(@Nonnull final UUID id) {
        super(id);
    }

    @Override
    @Nonnull
    public String asString() {
        // The type name comes first, then SEPARATOR, then the uuid's standard text form.
        return getType().name() + SEPARATOR + getId();
    }
}
