/*
 * Adapts a TimerCallback to a GWT Timer so that code written against TimerControl runs on the
 * browser timer. Both control methods delegate straight to that Timer.
 */
package de.braretix.gwt.user.client.impl;

import com.google.gwt.user.client.Timer;

import de.braretix.gwt.user.client.TimerCallback;
import de.braretix.gwt.user.client.TimerControl;

import javax.annotation.Nonnull;

/**
 * {@link TimerControl} on a GWT {@link Timer}.
 */
public class GwtTimer implements TimerControl {

    private final Timer _timer;

    public GwtTimer(@Nonnull final TimerCallback callback) {
        // The anonymous Timer runs the given callback each time it fires; the callback is captured
        // only by this closure.
        _timer = new Timer() {
            @Override
            public void run() {
                callback.run();
            }
        };
    }

    @Override
    public void scheduleRepeating(final int periodMillis) {
        _timer.scheduleRepeating(periodMillis);
    }

    @Override
    public void cancel() {
        _timer.cancel();
    }
}
