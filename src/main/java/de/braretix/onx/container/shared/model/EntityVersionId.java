package de.braretix.onx.container.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The id of a version of an entity; its string form is "ENTITY_VERSION,number".
 */
public final class EntityVersionId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public EntityVersionId() {
        // For serialization
    }

    public EntityVersionId(final long id) {
        super(id);
    }

    @Override
    @Nonnull
    public ItemType getType() {
        return ItemType.ENTITY_VERSION;
    }

    @Override
    public <T> T accept(@Nonnull final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * @return the version id of the number, or null for null
     */
    @CheckForNull
    public static EntityVersionId valueOf(@Nullable final Long id) {
        // Null gives null; any other number is wrapped as it is.
        return id != null ? new EntityVersionId(id.longValue()) : null;
    }

    /**
     * Reads "ENTITY_VERSION,number". A null string gives null.
     *
     * @throws IdParseException if the string is not the form of an entity version id
     */
    @CheckForNull
    public static EntityVersionId parse(@Nullable final String s) {
        final ItemId id = ItemId.parse(s);
        // ItemId.parse may give an id of any item type; only an EntityVersionId or null passes,
        // and any other type throws.
        if (id == null || id instanceof EntityVersionId) {
            return (EntityVersionId) id;
        }
        throw new IdParseException("Failed to parse '" + s + "' to EntityVersionId");
    }

    /**
     * True when this version was created before the other one (ids grow with every new version).
     */
    public boolean before(@Nonnull final EntityVersionId other) {
        // Compares the plain numbers: 5 before 7 is true, and 7 before 7 is false.
        return getId() < other.getId();
    }
}
