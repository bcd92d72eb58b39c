/*
 * Opens a fresh confirmation popup with the fixed message on every click. The callback is wrapped
 * in a DelegatingClickHandler and given to the popup, so the click itself never invokes it
 * directly.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ConfirmDialogOpeningClickHandler implements ClickHandler {

    private final String _message;

    private final Callback _callback;

    public ConfirmDialogOpeningClickHandler(final String message, final Callback callback) {
        _message = message;
        _callback = callback;
    }

    @Override
    public void onClick(final ClickEvent event) {
        // A new popup is built for each click instead of reusing one.
        ConfirmPopup.makeConfirmPopup(_message, new DelegatingClickHandler(_callback)).show();
    }
}
