package de.braretix.onx.visibility.business;

/**
 * Processes the queued visibility events, by the background job or for all items at once.
 */
public interface VisibilityUpdateService {

    /**
     * Processes the queued visibility events.
     */
    void processEvents();

    /**
     * Marks the current thread as (not) running an import, whose events are processed later in bulk.
     */
    void markCurrentThreadAsImport(boolean isImport);

    /**
     * Recomputes the visibilities of all items.
     */
    void updateAll();
}
