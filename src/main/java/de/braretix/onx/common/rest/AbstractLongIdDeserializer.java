package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.LongId;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Reads a number id from the string form of its {@link IdType} (e.g. {@code "PERSON,42"}) or from a plain
 * number.
 *
 * @param <T> the id type
 */
abstract class AbstractLongIdDeserializer<T extends LongId> extends StdDeserializer<T> {

    private static final long serialVersionUID = 1L;

    private final Class<T> _type;

    private final IdType _idType;

    AbstractLongIdDeserializer(@Nonnull final Class<T> type, @Nonnull final IdType idType) {
        super(type);
        _type = type;
        _idType = idType;
    }

    /**
     * @return the id of the number
     */
    @Nonnull
    protected abstract T create(long id);

    @Override
    public T deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // A JSON integer is taken as the raw id without any type prefix, e.g. 42 gives create(42).
        if (p.currentToken() == JsonToken.VALUE_NUMBER_INT) {
            return create(p.getLongValue());
        }
        // Every other token is read as text and goes to the id type's parser.
        final String text = p.getValueAsString();
        try {
            return create(_idType.parse(text));
        } catch (final IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here. handleWeirdStringValue throws by
            // default, but a registered problem handler may return a substitute.
            return _type.cast(ctxt.handleWeirdStringValue(_type, text, "%s", e.getMessage()));
        }
    }
}
