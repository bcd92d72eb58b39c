/*
 * Writes any ItemId as a JSON string holding value.asString(), the text ItemIdDeserializer passes
 * back to ItemId.parse.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.IOException;

/**
 * Writes an {@link ItemId} as its string form, e.g. {@code "ENTITY,42"}.
 */
public class ItemIdSerializer extends StdSerializer<ItemId> {

    private static final long serialVersionUID = 1L;

    public ItemIdSerializer() {
        super(ItemId.class);
    }

    @Override
    public void serialize(final ItemId value, final JsonGenerator gen, final SerializerProvider provider) throws IOException {
        // The id is written as a string token, never a number, so a form such as "ENTITY,42" keeps
        // its type name.
        gen.writeString(value.asString());
    }
}
