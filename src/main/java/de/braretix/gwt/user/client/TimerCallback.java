package de.braretix.gwt.user.client;

/**
 * Work done by a timer each time it fires.
 */
public interface TimerCallback {

    /**
     * Called on every firing until the timer is cancelled.
     */
    void run();
}
