/*
 * Turns a JSON value into an AppId by passing its text to AppId.parse; a JSON null yields null.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.io.IOException;

/**
 * Reads an {@link AppId} from {@code "APP,<id>"} or a bare id.
 */
public class AppIdDeserializer extends StdDeserializer<AppId> {

    private static final long serialVersionUID = 1L;

    public AppIdDeserializer() {
        super(AppId.class);
    }

    @Override
    public AppId deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // getValueAsString gives the text of a string or the digits of a number, so "APP,7" and 7
        // both reach the parser.
        final String text = p.getValueAsString();
        return text == null ? null : AppId.parse(text);
    }
}
