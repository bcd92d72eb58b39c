/*
 * Writes a ProfileRole map key as the role's name, the text ProfileRoleKeyDeserializer parses
 * back.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.braretix.onx.authorization.business.ProfileRole;

import java.io.IOException;

/**
 * Writes a {@link ProfileRole} map key as the role's name.
 */
public class ProfileRoleKeySerializer extends JsonSerializer<ProfileRole> {

    @Override
    public void serialize(final ProfileRole value, final JsonGenerator gen, final SerializerProvider serializers) throws IOException {
        // writeFieldName rather than writeString, because the role is written as an object key,
        // not as a value.
        gen.writeFieldName(value.getName());
    }
}
