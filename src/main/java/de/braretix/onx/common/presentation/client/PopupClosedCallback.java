/*
 * Notification raised when a popup has been closed.
 */
package de.braretix.onx.common.presentation.client;

public interface PopupClosedCallback {

    void onPopupClose();
}
