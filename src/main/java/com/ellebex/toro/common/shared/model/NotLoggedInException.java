package com.ellebex.toro.common.shared.model;

/**
 * Thrown when a request needs a logged in user but has none (or the session is gone).
 */
public class NotLoggedInException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * GWT RPC needs a no-argument constructor to rebuild the exception on the client.
     */
    public NotLoggedInException() {
        super();
    }

    public NotLoggedInException(final String message) {
        super(message);
    }

    public NotLoggedInException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
