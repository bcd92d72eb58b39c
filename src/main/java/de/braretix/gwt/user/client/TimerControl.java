package de.braretix.gwt.user.client;

/**
 * Control of a timer that runs a {@link TimerCallback}; an interface so that timers can be replaced
 * in tests.
 */
public interface TimerControl {

    /**
     * Runs the callback every periodMillis, replacing any earlier schedule.
     */
    void scheduleRepeating(int periodMillis);

    /**
     * Stops the timer; a stopped timer can be scheduled again.
     */
    void cancel();
}
