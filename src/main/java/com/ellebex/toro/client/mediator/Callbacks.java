package com.ellebex.toro.client.mediator;

import javax.annotation.Nonnull;

/**
 * Static helpers for combining callbacks.
 */
public class Callbacks {
    /**
     * Returns a callback that calls the given callbacks in order.
     */
    @Nonnull
    public static Callback compose(final Callback... callbacks) {
        // The varargs array is read on every call, not copied; no arguments gives a callback that
        // does nothing, and an exception stops the callbacks after it.
        return new Callback() {
            @Override
            public void call() {
                for (final Callback c : callbacks) {
                    c.call();
                }
            }
        };
    }
}
