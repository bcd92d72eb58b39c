/*
 * Writes a StringLiteral as a quoted JSON string instead of raw text.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a {@link StringLiteral} as a JSON string.
 */
public class StringLiteralSerializer extends StdSerializer<StringLiteral> {

    private static final long serialVersionUID = 1L;

    public StringLiteralSerializer() {
        super(StringLiteral.class);
    }

    @Override
    public void serialize(final StringLiteral value, final JsonGenerator gen, final SerializerProvider provider) throws IOException {
        // The generator adds the quotes and escapes special characters, so the value abc is
        // written as "abc".
        gen.writeString(value.getValue());
    }
}
