package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * An {@link ItemId} that wraps a string; its string form is "TYPE,string".
 */
public abstract class StringItemId extends StringId implements ItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected StringItemId() {
        super();
    }

    protected StringItemId(@Nonnull final String id) {
        super(id);
    }

    @Override
    @Nonnull
    public String asString() {
        // The type comes from the subclass, e.g. type CHANNEL and id "7" give "CHANNEL,7".
        return getType().name() + SEPARATOR + getId();
    }
}
