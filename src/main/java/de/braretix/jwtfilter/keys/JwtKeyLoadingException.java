package de.braretix.jwtfilter.keys;

/**
 * Thrown when the key to verify or decrypt a JWT cannot be loaded.
 */
public class JwtKeyLoadingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * A checked exception, so callers handle a key failure separately from an invalid token.
     */
    public JwtKeyLoadingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public JwtKeyLoadingException(final String message) {
        super(message);
    }
}
