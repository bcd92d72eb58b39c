package de.braretix.onx.container.shared.model;

/**
 * Thrown when a string cannot be read as a typed id.
 */
public class IdParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of the parse and create methods need not declare it.
     */
    public IdParseException() {
        super("The string is not the form of an id");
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
