package de.braretix.kafka.client;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A daemon thread, started on construction, that runs its action again and again until
 * {@link #cancel()} is called. An exception of the action is handed to the exception handler
 * (logged by default) and the action is run again.
 */
@ParametersAreNonnullByDefault
public class RepeatingThread {

    private static final Logger LOG = LoggerFactory.getLogger(RepeatingThread.class);

    private final Thread _thread;
    private final Runnable _action;
    /**
     * Volatile so that a cancel from another thread is seen by the loop.
     */
    private volatile boolean _cancelled = false;
    private volatile Consumer<Throwable> _exceptionHandler = e -> LOG.error("Error in repeating thread", e);
    private volatile Runnable _finishHandler = () -> {
    };

    public RepeatingThread(final String name, final Runnable action) {
        _action = action;
        // Starts in the constructor, so exceptions thrown before onException is called go to the
        // default handler.
        _thread = new Thread(this::run, name);
        // A daemon thread does not keep the JVM alive.
        _thread.setDaemon(true);
        _thread.start();
    }

    /**
     * Sets the handler of exceptions thrown by the action.
     */
    @Nonnull
    public RepeatingThread onException(final Consumer<Throwable> exceptionHandler) {
        _exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Sets an action run by {@link #cancel()}, e.g. to wake up a blocking call of the action.
     */
    @Nonnull
    public RepeatingThread onFinish(final Runnable finishHandler) {
        _finishHandler = finishHandler;
        return this;
    }

    private void run() {
        while (!_cancelled) {
            try {
                _action.run();
            } catch (final RuntimeException | Error e) {
                // Exceptions after cancel, such as one caused by the interrupt or the finish
                // handler, are not reported.
                if (!_cancelled) {
                    _exceptionHandler.accept(e);
                }
            }
        }
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * Stops repeating and waits until the running action has finished.
     */
    public void cancel() {
        _cancelled = true;
        try {
            // Runs before the interrupt; a failure here is logged and cancel still continues.
            _finishHandler.run();
        } catch (final RuntimeException e) {
            LOG.warn("Error while finishing thread " + _thread.getName(), e);
        }
        _thread.interrupt();
        // Skips the join when the action cancels its own thread, since a thread joining itself
        // would wait forever.
        if (Thread.currentThread() != _thread) {
            try {
                _thread.join();
            } catch (final InterruptedException e) {
                // Restores the interrupt flag; cancel then returns without waiting for the action
                // to finish.
                Thread.currentThread().interrupt();
            }
        }
    }
}
