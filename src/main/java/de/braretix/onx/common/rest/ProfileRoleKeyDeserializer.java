/*
 * Turns a JSON object field name into a ProfileRole through ProfileRole.parse.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import de.braretix.onx.authorization.business.ProfileRole;

import java.io.IOException;

/**
 * Reads a {@link ProfileRole} map key from the role's name.
 */
public class ProfileRoleKeyDeserializer extends KeyDeserializer {

    @Override
    public Object deserializeKey(final String key, final DeserializationContext ctxt) throws IOException {
        final ProfileRole role = ProfileRole.parse(key);
        // An unknown name goes to handleWeirdKey, which by default throws; a registered problem
        // handler may return a replacement key instead.
        if (role == null) {
            return ctxt.handleWeirdKey(ProfileRole.class, key, "not a profile role");
        }
        return role;
    }
}
