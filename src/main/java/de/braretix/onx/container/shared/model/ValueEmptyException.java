package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when a value that must be given (e.g. the text of a comment) is null or empty.
 */
public class ValueEmptyException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization and for callers without message.
     */
    public ValueEmptyException() {
        // Public no-arg constructor so serialization can create the exception.
        super();
    }

    public ValueEmptyException(final String message) {
        super(message);
    }
}
