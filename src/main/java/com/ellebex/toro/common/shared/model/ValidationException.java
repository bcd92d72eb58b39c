package com.ellebex.toro.common.shared.model;

/**
 * Thrown when an input is not valid; the message is shown to the user.
 */
public class ValidationException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    protected ValidationException() {
        super();
    }

    /**
     * Write the message for the user, since it is shown as it stands.
     */
    public ValidationException(final String message) {
        super(message);
    }
}
