package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The id of an entity (space, group, event, ...); its string form is "ENTITY,number".
 */
public final class EntityId extends GlobalId implements SearchableId.SearchableItemId {

    /**
     * Prefix of the string form of an entity id.
     */
    public static final String ENTITY_PREFIX = ItemType.ENTITY.name() + SEPARATOR;

    /**
     * Wraps a number into an entity id; null maps to null.
     */
    public static final Function<Long, EntityId> FROM_LONG = new Function<Long, EntityId>() {
        @Override
        public EntityId apply(@Nullable final Long input) {
            // A null input maps to null through valueOf, so a null Long never throws here.
            return valueOf(input);
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public EntityId() {
        // For serialization
    }

    public EntityId(final long id) {
        super(id);
    }

    @Override
    @Nonnull
    public ItemType getType() {
        return ItemType.ENTITY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    @Override
    @Nonnull
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * @return the entity id of the number, or null for null
     */
    @CheckForNull
    public static EntityId valueOf(@Nullable final Long id) {
        // The Long is unboxed only when it is not null.
        return id != null ? new EntityId(id.longValue()) : null;
    }

    /**
     * Reads "ENTITY,number" or a plain number.
     *
     * @return the entity id, or null if the string is null or not the form of an entity id
     */
    @CheckForNull
    public static EntityId parse(@Nullable final String s) {
        if (s == null) {
            return null;
        }
        // Blanks are trimmed around the whole string and again after the prefix, so a blank after
        // the separator is accepted.
        String number = s.trim();
        // The prefix match is case sensitive, so a prefix in another case is not stripped and the
        // parse then fails.
        if (number.startsWith(ENTITY_PREFIX)) {
            number = number.substring(ENTITY_PREFIX.length()).trim();
        }
        try {
            // Long.parseLong accepts a sign, so "-5" gives an id of -5. An empty string, extra
            // text or a number outside the long range gives null instead.
            return new EntityId(Long.parseLong(number));
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
