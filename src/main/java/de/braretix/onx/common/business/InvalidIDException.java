package de.braretix.onx.common.business;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thrown by the business layer when an id does not denote an existing object.
 */
public class InvalidIDException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param id the id that could not be resolved
     */
    public InvalidIDException(@Nullable final Object id) {
        // A null id yields the message "Invalid id: null", because string concatenation renders
        // null as "null".
        super("Invalid id: " + id);
    }

    /**
     * @param id the id that was looked up
     * @param value the value found for the id
     * @return the value if it is not null
     * @throws InvalidIDException if the value is null
     */
    @Nonnull
    public static <T> T check(@Nullable final Object id, @CheckForNull final T value) throws InvalidIDException {
        // Only null counts as not found; empty strings or collections are returned unchanged.
        if (value == null) {
            throw new InvalidIDException(id);
        }
        return value;
    }
}
