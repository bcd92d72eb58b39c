package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.LongId;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Writes a number id in the string form of its {@link IdType}, e.g. {@code "PERSON,42"}.
 *
 * @param <T> the id type
 */
public class LongIdSerializer<T extends LongId> extends StdSerializer<T> {

    private static final long serialVersionUID = 1L;

    private final IdType _idType;

    public LongIdSerializer(@Nonnull final Class<T> type, @Nonnull final IdType idType) {
        super(type);
        _idType = idType;
    }

    @Override
    public void serialize(final T value, final JsonGenerator gen, final SerializerProvider provider) throws IOException {
        // Always writes the formatted string, never a bare number, although the matching
        // deserializer also accepts bare numbers.
        gen.writeString(_idType.format(value.getId()));
    }
}
