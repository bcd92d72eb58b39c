package de.braretix.onx.container.shared.model;

/**
 * Thrown when a string cannot be read as a typed id.
 */
public class IdParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    protected IdParseException() {
        super();
    }

    public IdParseException(final String message) {
        super(message);
    }

    public IdParseException(final Throwable cause) {
        super(cause);
    }

    public IdParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
