package de.braretix.permission.client.rest;

/**
 * Thrown when a request to the permission service fails (unreachable, error status, bad answer).
 */
public class PermissionRequestFailedExeception extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the RestClientException as the cause, so the original error stays in the stack trace.
     */
    public PermissionRequestFailedExeception(final String message, final Throwable cause) {
        super(message, cause);
    }

    public PermissionRequestFailedExeception(final String message) {
        super(message);
    }
}
