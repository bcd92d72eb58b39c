package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

/**
 * A change applied to an object: gets the current state and returns the new one.
 *
 * @param <T> the type of the object
 */
public interface Command<T> {

    /**
     * @param object the current state
     * @return the new state
     */
    @Nonnull
    T execute(@Nonnull T object);
}
