package de.braretix.onx.common.shared.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Runnable helpers (GWT translatable).
 */
public final class Runnables2 {

    private Runnables2() {
        // utility class
    }

    /**
     * Runs the callback once all tasks have finished. The registration gets a supplier of
     * runnables; every task takes one and runs it when it has finished. The callback runs once the
     * registration has returned and every handed out runnable has run (immediately if none was
     * taken). A runnable that runs twice counts once.
     *
     * @param callback run after all tasks, null if there is nothing to run
     * @param registration starts the tasks
     */
    public static void afterAll(@CheckForNull final Runnable callback, @Nonnull final Consumer<Supplier<Runnable>> registration) {
        // The count starts at 1 so the callback cannot fire while registration is still handing
        // out runnables; the final countDown releases it. With two synchronous tasks: 1, 2, 1, 2,
        // 1, then 0.
        final int[] pending = { 1 };
        final Runnable countDown = () -> {
            pending[0]--;
            if (pending[0] == 0 && callback != null) {
                callback.run();
            }
        };
        registration.accept(() -> {
            pending[0]++;
            // A per-runnable flag makes a second run count nothing.
            final boolean[] done = { false };
            return () -> {
                if (!done[0]) {
                    done[0] = true;
                    countDown.run();
                }
            };
        });
        countDown.run();
    }
}
