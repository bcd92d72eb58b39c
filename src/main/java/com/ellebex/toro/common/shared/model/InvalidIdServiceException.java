package com.ellebex.toro.common.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Thrown when an id does not (or no longer) denote an existing object.
 */
public class InvalidIdServiceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidIdServiceException() {
        // There is no message, which is the form check throws.
        super();
    }

    public InvalidIdServiceException(final String message) {
        super(message);
    }

    /**
     * @param value a looked up value
     * @return the value if it is not null
     * @throws InvalidIdServiceException if the value is null
     */
    @Nonnull
    public static <T> T check(@CheckForNull final T value) throws InvalidIdServiceException {
        // This turns a null lookup into this exception, so check(lookup) can be used as a non-null
        // value directly.
        if (value == null) {
            throw new InvalidIdServiceException();
        }
        return value;
    }
}
