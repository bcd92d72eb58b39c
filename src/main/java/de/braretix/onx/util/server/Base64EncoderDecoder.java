/*
 * Single adapter from bytes to Base64 text through Base64Util. Undecodable text is reported as a
 * JucoSecurityException, so decoders chained with wrap fail with one exception type.
 */
package de.braretix.onx.util.server;

/**
 * Bytes as URL safe Base64 text (see {@link Base64Util}).
 */
public enum Base64EncoderDecoder implements EncoderDecoder<byte[], String> {
    INSTANCE;

    @Override
    public String encode(final byte[] decoded) {
        return Base64Util.encode(decoded);
    }

    @Override
    public byte[] decode(final String encoded) {
        try {
            return Base64Util.decode(encoded);
        } catch (final IllegalArgumentException e) {
            throw new JucoSecurityException("Not a Base64 value", e);
        }
    }
}
