package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when a value is longer or larger than allowed.
 */
public class ValueTooLargeException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization and for callers without message.
     */
    public ValueTooLargeException() {
        // Public no-arg constructor so serialization can create the exception.
        super();
    }

    public ValueTooLargeException(final String message) {
        super(message);
    }
}
