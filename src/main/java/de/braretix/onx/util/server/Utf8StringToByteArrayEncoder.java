package de.braretix.onx.util.server;

import java.nio.charset.StandardCharsets;

/**
 * Strings as UTF-8 bytes, independent of the platform's default encoding.
 */
public enum Utf8StringToByteArrayEncoder implements EncoderDecoder<String, byte[]> {
    INSTANCE;

    @Override
    public byte[] encode(final String decoded) {
        return decoded.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String decode(final byte[] encoded) {
        // Malformed UTF-8 is replaced with U+FFFD rather than rejected, so decode never throws
        // here.
        return new String(encoded, StandardCharsets.UTF_8);
    }
}
