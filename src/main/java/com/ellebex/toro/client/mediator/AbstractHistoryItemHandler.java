/*
 * Lets history handlers skip needsReloadWhenHashChanged: for every hash change that creates no
 * widget, it just asks the callback for the default scroll.
 */
package com.ellebex.toro.client.mediator;

/**
 * HistoryItemHandler with a default implementation of needsReloadWhenHashChanged.
 */
public abstract class AbstractHistoryItemHandler implements HistoryItemHandler {
    @Override
    public void needsReloadWhenHashChanged(final HistoryTokenState state,
                                           final NeedsReloadWhenHashChangedCallback callback) {
        callback.defaultScroll();
    }
}
