package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The id of a pseudo entity, an item that is shown and checked like an entity without being one;
 * its string form is "PSEUDO_ENTITY,name".
 */
public final class PseudoEntityItemId extends StringItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public PseudoEntityItemId() {
        // For serialization
    }

    public PseudoEntityItemId(@Nonnull final String id) {
        super(id);
    }

    @Override
    @Nonnull
    public ItemType getType() {
        // Name "x" gives "PSEUDO_ENTITY,x". Unlike news ids, this id has no searchable accept
        // method.
        return ItemType.PSEUDO_ENTITY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemIdVisitor<T> v) {
        return v.visit(this);
    }
}
