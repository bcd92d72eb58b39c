package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when an entity (version) was changed by someone else since it was loaded.
 */
public class ConcurrentUpdateException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization and for callers without message.
     */
    public ConcurrentUpdateException() {
        // Public so that callers can also throw it without a message, not only serialization.
        super();
    }

    public ConcurrentUpdateException(final String message) {
        super(message);
    }
}
