package com.ellebex.superoperty.event;

import javax.annotation.Nonnull;

/**
 * Told when the value of a property changes.
 */
@FunctionalInterface
public interface SuperopertyChangeListener {

    /**
     * Runs on the thread that changed the value; for changes read from the table this is the
     * reloader thread. Exceptions are logged and do not reach the changer.
     */
    void superopertyChange(@Nonnull SuperopertyChangeEvent event);
}
