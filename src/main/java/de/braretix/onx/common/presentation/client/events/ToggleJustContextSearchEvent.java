/*
 * Client event carrying one boolean open flag, fixed at construction.
 */
package de.braretix.onx.common.presentation.client.events;

public class ToggleJustContextSearchEvent implements ClientEvent {

    private final boolean _open;

    public ToggleJustContextSearchEvent(final boolean open) {
        _open = open;
    }

    public boolean isOpen() {
        return _open;
    }

}
