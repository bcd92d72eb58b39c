package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when a version is changed that is in review; the message is for the user.
 */
public class EntityVersionInReviewException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    protected EntityVersionInReviewException() {
        super();
    }

    /**
     * The message is shown to the user unchanged, so it must already be localized.
     */
    public EntityVersionInReviewException(final String localizedMessage) {
        super(localizedMessage);
    }
}
