package com.ellebex.toro.common.shared.model;

/**
 * Base of the exceptions a service reports to its caller; GWT RPC carries it to the client.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so services throw it without declaring it. The no-argument constructor is needed
     * for GWT RPC deserialization.
     */
    public ServiceException() {
        super();
    }

    public ServiceException(final String message) {
        super(message);
    }

    public ServiceException(final Throwable cause) {
        super(cause);
    }

    public ServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
