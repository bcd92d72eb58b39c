package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The id of a news channel; its string form is "CHANNEL,id".
 */
public final class NewsChannelId extends StringItemId implements SearchableId.SearchableItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public NewsChannelId() {
        // For serialization
    }

    public NewsChannelId(@Nonnull final String id) {
        super(id);
    }

    @Override
    @Nonnull
    public ItemType getType() {
        // This type becomes the prefix of the string form, e.g. id "abc" gives "CHANNEL,abc".
        return ItemType.CHANNEL;
    }

    @Override
    public <T> T accept(@Nonnull final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * The second visitor for searchable ids; both accept methods pass this same instance.
     */
    @Override
    @Nonnull
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
