package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link ItemId} that wraps a number; its string form is "TYPE,number", e.g. "ENTITY,42".
 */
public abstract class GlobalId extends LongId implements ItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    protected GlobalId() {
        // For serialization
    }

    /**
     * The number is kept by LongId; the type comes from getType() of the subclass.
     */
    protected GlobalId(final long id) {
        super(id);
    }

    @Override
    @Nonnull
    public String asString() {
        // For type ENTITY and number 42 this gives "ENTITY,42", which parse(String) reads back.
        return getType().name() + SEPARATOR + getId();
    }

    /**
     * @return the parameters "id" (the number) and "type" (the item type name), as the iBATIS
     *         statements take them
     */
    @Nonnull
    public ImmutableMap<String, Object> asMap() {
        // The number is boxed as a Long so the map holds objects; the type goes in as its enum
        // name.
        return ImmutableMap.<String, Object>of("id", Long.valueOf(getId()), "type", getType().name());
    }

    /**
     * @return the string form of the id, or null for a null id
     */
    @CheckForNull
    public static String asString(@Nullable final GlobalId id) {
        return id != null ? id.asString() : null;
    }

    /**
     * Creates the id of the given type for the number.
     *
     * @throws IdParseException if items of that type are not identified by a number
     */
    @Nonnull
    public static GlobalId create(final long id, @Nonnull final ItemType type) {
        // Goes through ItemId.create so each type builds its own id class; a type whose raw id is
        // a uuid fails there already.
        final ItemId result = ItemId.create(type, String.valueOf(id));
        if (result instanceof GlobalId) {
            return (GlobalId) result;
        }
        // Reached for types whose id class is not a GlobalId even though the number was accepted.
        throw new IdParseException("Items of type " + type.name() + " have no numeric id");
    }

    /**
     * Parses the string form "TYPE,number". A null or empty string gives null.
     *
     * @throws IdParseException if the string is not the form of a numeric item id
     */
    @CheckForNull
    public static GlobalId parse(@Nullable final String s) {
        final ItemId result = ItemId.parse(s);
        // A null result (null or blank input) passes through, as the cast of null is allowed.
        if (result == null || result instanceof GlobalId) {
            return (GlobalId) result;
        }
        // The string was a valid ItemId of a type that is not numeric, such as a uuid-based one.
        throw new IdParseException("Failed to parse '" + s + "' to GlobalId");
    }

    /**
     * Reads the number of a string of the form "TYPE,number" (or of a plain number), whatever the
     * type.
     *
     * @return the number, or null if there is none
     */
    @CheckForNull
    public static Long parseId(@Nullable final String s) {
        if (s == null) {
            return null;
        }
        // With no separator, indexOf gives -1, so the whole string is read: "42" and "ENTITY,42"
        // both give 42.
        final String number = s.substring(s.indexOf(SEPARATOR) + 1).trim();
        try {
            // The type part is never checked, so any type with a numeric raw id gives its number.
            return Long.valueOf(number);
        } catch (final NumberFormatException e) {
            // A non-numeric or empty raw id, such as a uuid, gives null instead of an exception.
            return null;
        }
    }
}
