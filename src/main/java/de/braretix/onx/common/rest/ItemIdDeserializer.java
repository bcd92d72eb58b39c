/*
 * Reads a JSON string with ItemId.parse and returns the result only if it is an instance of the
 * class given to create, so one generic class can serve several ItemId subtypes.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Reads an {@link ItemId} of a type from its string form, e.g. {@code "ENTITY,42"}.
 *
 * @param <T> the id type
 */
public final class ItemIdDeserializer<T extends ItemId> extends StdDeserializer<T> {

    private static final long serialVersionUID = 1L;

    private final Class<T> _type;

    private ItemIdDeserializer(@Nonnull final Class<T> type) {
        super(type);
        _type = type;
    }

    @Nonnull
    public static <T extends ItemId> ItemIdDeserializer<T> create(@Nonnull final Class<T> type) {
        return new ItemIdDeserializer<>(type);
    }

    @Override
    public T deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        final String text = p.getValueAsString();
        final ItemId id;
        try {
            id = ItemId.parse(text);
        } catch (final RuntimeException e) {
            // Any runtime failure of the parser goes to handleWeirdStringValue, which by default
            // throws an InvalidFormatException naming the text unless a registered problem handler
            // supplies a value.
            return _type.cast(ctxt.handleWeirdStringValue(_type, text, "not an item id: %s", e.getMessage()));
        }
        // A valid id of a different subtype is rejected the same way; a null result skips this
        // check and is returned as null.
        if (id != null && !_type.isInstance(id)) {
            return _type.cast(ctxt.handleWeirdStringValue(_type, text, "not an id of type %s", _type.getSimpleName()));
        }
        return _type.cast(id);
    }
}
