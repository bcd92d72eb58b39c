package de.braretix.onx.workstream.shared.model;

/**
 * Tells the client to stop polling for unread workstream messages, e.g. because polling is
 * switched off.
 */
public class StopWorkstreamReadPolling extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StopWorkstreamReadPolling() {
        // Unchecked, so it can be thrown without being declared by the methods it passes through.
        super("Workstream read polling is disabled");
    }
}
