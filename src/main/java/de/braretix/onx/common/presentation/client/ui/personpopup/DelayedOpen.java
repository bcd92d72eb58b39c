/*
 * Opens a popup once the mouse has rested over its triggering widget for a delay. The pending open
 * is dropped if the mouse leaves first or the widget is detached. apply sinks the mouse events,
 * creates one OpenTimer per container and adds three handlers. None of the handler registrations
 * is kept, so they stay on the widget.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;

import javax.annotation.ParametersAreNonnullByDefault;

class DelayedOpen implements OpenStrategy {
    @ParametersAreNonnullByDefault
    static final class OpenTimer extends Timer {
        private final PopupContainer _popupContainer;

        private OpenTimer(final PopupContainer popupContainer) {
            _popupContainer = popupContainer;
        }

        @Override
        public void run() {
            _popupContainer.openPopup();
        }
    }

    private final int _openDelay;

    public DelayedOpen(int openDelay) {
        _openDelay = openDelay;
    }

    @Override
    public void apply(final PopupContainer popupContainer) {
        // addHandler, unlike addDomHandler, does not sink events itself, so these bits must be
        // sunk for the mouse handlers to receive anything.
        popupContainer.getRelativeTo().sinkEvents(Event.ONMOUSEOVER | Event.ONMOUSEOUT);
        final OpenTimer openTimer = new OpenTimer(popupContainer);
        popupContainer.getRelativeTo().addHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                // With a delay of 800, a mouse-over at t=0 opens the popup at t=800 unless a
                // mouse-out before then cancels it. A second mouse-over restarts the wait, and a
                // delay of 0 still opens through the timer.
                openTimer.schedule(_openDelay);
            }
        }, MouseOverEvent.getType());
        popupContainer.getRelativeTo().addHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                openTimer.cancel();
            }
        }, MouseOutEvent.getType());
        popupContainer.getRelativeTo().addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                // Cancelling on detach keeps a pending timer from opening a popup for a widget
                // that has left the page.
                if (!event.isAttached()) {
                    openTimer.cancel();
                }
            }
        });
    }
}
