package de.braretix.onx.admin;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Triggers the reload of the LESS resources (super admin action "reload override LESS") and tells
 * the one listener, the web resource cache.
 */
@Component
public class LessResourceReloadSource {

    private static final Logger LOG = LoggerFactory.getLogger(LessResourceReloadSource.class);

    /**
     * Volatile, so a listener set on one thread is seen by the thread that later calls reload.
     */
    private volatile LessResourceReloadListener _reloadListener;

    /**
     * Replaces the listener set before.
     */
    public void setReloadListener(@Nonnull final LessResourceReloadListener reloadListener) {
        _reloadListener = reloadListener;
    }

    public void reload() {
        // Read once into a local, so the check and the call below use the same listener even if it
        // is replaced in between.
        final LessResourceReloadListener listener = _reloadListener;
        if (listener == null) {
            LOG.warn("No listener for reloading the LESS resources is registered.");
            return;
        }
        listener.clearCachedResources();
    }
}
