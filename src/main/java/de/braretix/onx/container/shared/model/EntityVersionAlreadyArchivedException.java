package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when an archived version is to be changed; the message is for the user.
 */
public class EntityVersionAlreadyArchivedException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    protected EntityVersionAlreadyArchivedException() {
        super();
    }

    /**
     * The message is shown to the user unchanged, so it must already be localized.
     */
    public EntityVersionAlreadyArchivedException(final String localizedMessage) {
        super(localizedMessage);
    }
}
