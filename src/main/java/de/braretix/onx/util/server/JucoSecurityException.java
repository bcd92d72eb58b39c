package de.braretix.onx.util.server;

/**
 * Thrown when a signed or encrypted value cannot be verified or decrypted.
 */
public class JucoSecurityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of EncoderDecoder.decode need no throws clause.
     */
    public JucoSecurityException(final String message) {
        super(message);
    }

    public JucoSecurityException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
