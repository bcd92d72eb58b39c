/*
 * Runs client callbacks strictly one at a time in arrival order, using static state shared by the
 * whole client. queue starts a callback at once only when none is current. Otherwise the next one
 * starts only when release is called, so each running callback must end with release or the queue
 * stalls.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.Callback;
import com.google.common.collect.Lists;

import java.util.Queue;

import javax.annotation.Nonnull;

public final class CurrentEntityQueue {
    private static final Queue<Callback> QUEUE = Lists.newLinkedList();
    private static Callback _currentCallback = null;

    private CurrentEntityQueue() {
    }

    public static void queue(@Nonnull final Callback callback) {
        QUEUE.add(callback);

        if (_currentCallback == null) {
            release();
        }
    }

    public static void release() {
        // When the queue is empty this resets the current callback to null, so the next queue call
        // starts its callback immediately.
        _currentCallback = QUEUE.poll();
        if (_currentCallback != null) {
            _currentCallback.call();
        }
    }
}
