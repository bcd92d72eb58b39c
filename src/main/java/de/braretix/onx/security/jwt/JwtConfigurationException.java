package de.braretix.onx.security.jwt;

/**
 * Thrown when a JWT cannot be created because the JWT configuration (e.g. the key) is unusable.
 */
public class JwtConfigurationException extends RuntimeException {

    /**
     * Kept fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This exception is unchecked, so callers of createLoginJWT are not forced to handle it. The
     * cause keeps the original signing error.
     */
    public JwtConfigurationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
