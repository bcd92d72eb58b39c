/*
 * Writes an AppId as a single JSON string: AppId.PREFIX followed by the number from getId.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.io.IOException;

/**
 * Writes an {@link AppId} as {@code "APP,<id>"}.
 */
public class AppIdSerializer extends StdSerializer<AppId> {

    private static final long serialVersionUID = 1L;

    public AppIdSerializer() {
        super(AppId.class);
    }

    @Override
    public void serialize(final AppId value, final JsonGenerator gen, final SerializerProvider provider) throws IOException {
        // String concatenation writes the id in decimal, so id 7 becomes the prefix plus "7", the
        // form AppIdDeserializer reads back.
        gen.writeString(AppId.PREFIX + value.getId());
    }
}
