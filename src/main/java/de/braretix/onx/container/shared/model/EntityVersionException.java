package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when a version of an entity cannot be made or changed as asked.
 */
public class EntityVersionException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization and for callers without message.
     */
    public EntityVersionException() {
        // Public, so callers may throw it without a message.
        super();
    }

    /**
     * The message goes to ServiceException unchanged.
     */
    public EntityVersionException(final String message) {
        super(message);
    }
}
