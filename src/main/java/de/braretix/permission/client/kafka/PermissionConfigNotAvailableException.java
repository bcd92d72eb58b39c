package de.braretix.permission.client.kafka;

/**
 * Thrown when a permission configuration cannot be read.
 */
public class PermissionConfigNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, so implementations of getConfig must declare it and publish
     * must handle it.
     */
    public PermissionConfigNotAvailableException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
