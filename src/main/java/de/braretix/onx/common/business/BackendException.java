package de.braretix.onx.common.business;

/**
 * A failure of a system the platform depends on (database, search index, other services) while doing
 * work for a user.
 */
public class BackendException extends Exception {

    private static final long serialVersionUID = 1L;

    public BackendException(final String message) {
        super(message);
    }

    public BackendException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Throwable uses the cause's toString as the message here, or null when the cause is null.
     */
    public BackendException(final Throwable cause) {
        super(cause);
    }
}
