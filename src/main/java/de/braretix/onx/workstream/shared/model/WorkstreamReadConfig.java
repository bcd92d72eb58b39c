package de.braretix.onx.workstream.shared.model;

/**
 * Whether the clients poll for unread workstream messages and mark workstreams as read.
 */
public enum WorkstreamReadConfig {
    /** Neither polling nor marking as read. */
    DISABLED(false, false),

    /** Polling and marking as read. */
    ENABLED(true, true);

    private final boolean _pollingEnabled;

    private final boolean _markReadEnabled;

    /**
     * Both constants set the two flags together. A new constant could split them, e.g. polling
     * without marking as read.
     */
    private WorkstreamReadConfig(final boolean pollingEnabled, final boolean markReadEnabled) {
        _pollingEnabled = pollingEnabled;
        _markReadEnabled = markReadEnabled;
    }

    public boolean isPollingEnabled() {
        return _pollingEnabled;
    }

    public boolean isMarkReadEnabled() {
        return _markReadEnabled;
    }
}
