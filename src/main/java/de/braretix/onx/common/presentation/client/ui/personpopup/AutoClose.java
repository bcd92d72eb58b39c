/*
 * Hides a popup after a delay once the mouse leaves either the triggering widget or the popup, and
 * cancels that pending hide while the mouse moves over either one. apply builds the timer and four
 * DOM handlers and keeps their registrations so that detach can remove them. detach must come
 * after apply, because these fields are null until then. When an event helper is given, the popup
 * also hides on a ClosePersonPopupEvent while it is attached.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.event.EventListener;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;

import de.braretix.onx.common.presentation.client.events.EventManager;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class AutoClose implements CloseStrategy {
    /**
     * Milliseconds between a mouse-out and the hide; a GWT Timer scheduled again restarts the wait
     * instead of adding a second run.
     */
    private final int _closeDelay;
    private final EventManager.EventManagerHelper _eventHelper;
    private HandlerRegistration _timerSchedulingHandler;
    private HandlerRegistration _timerCancelingHandler;
    private Timer _closeTimer;
    private HandlerRegistration _onTriggeringWidgetTimerSchedulingHandler;
    private HandlerRegistration _onTriggeringWidgetTimerCancelingHandler;

    @SuppressWarnings("hiding")
    public AutoClose(int closeDelay, @Nullable final EventManager.EventManagerHelper eventHelper) {
        _closeDelay = closeDelay;
        _eventHelper = eventHelper;
    }

    @Override
    public void apply(final PopupContainer popupContainer) {
        // A single timer is shared by all four handlers. With a delay of 100, leaving the trigger
        // at t=0 schedules a hide at t=100, and a mouse move over the popup at t=50 cancels it.
        _closeTimer = new Timer() {

            @Override
            public void run() {
                popupContainer.getPopupPanel().hide();
            }

            @Override
            public void schedule(int delayMillis) {
                super.schedule(delayMillis);
            }

            @Override
            public void cancel() {
                super.cancel();
            }
        };
        _onTriggeringWidgetTimerSchedulingHandler = popupContainer.getRelativeTo().addDomHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                _closeTimer.schedule(_closeDelay);
            }
        }, MouseOutEvent.getType());
        // Cancellation listens for movement, not entry. mouseout also bubbles up from child
        // elements, so moving between children inside the popup schedules a hide, and the
        // following mousemove cancels it.
        _timerCancelingHandler = popupContainer.getPopupPanel().addDomHandler(new MouseMoveHandler() {
            @Override
            public void onMouseMove(MouseMoveEvent event) {
                // cancel schedule to close on mouse over
                _closeTimer.cancel();
            }
        }, MouseMoveEvent.getType());
        _onTriggeringWidgetTimerCancelingHandler = popupContainer.getRelativeTo().addDomHandler(new MouseMoveHandler() {
            @Override
            public void onMouseMove(MouseMoveEvent event) {
                // cancel schedule to close on mouse over
                _closeTimer.cancel();
            }
        }, MouseMoveEvent.getType());
        _timerSchedulingHandler = popupContainer.getPopupPanel().addDomHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                _closeTimer.schedule(_closeDelay);
            }
        }, MouseOutEvent.getType());
        registerClosePersonPopupEventHandler(popupContainer);
    }

    private void
            registerClosePersonPopupEventHandler(final PopupContainer popupContainer) {
        // Registration runs on every attach, so each reopening registers the listener again.
        // Detaching calls onUnloadRemoveHandlersFromManager on the helper. Unlike the DOM
        // handlers, this attach handler is not kept, so detach() leaves it in place.
        popupContainer.getPopupPanel().addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent attachEvent) {
                if (attachEvent.isAttached()) {
                    // The helper is null when created through Toggler.autoCloseDelayed(int); that
                    // popup then ignores ClosePersonPopupEvent.
                    if (_eventHelper != null) {
                        _eventHelper.registerListener(PersonPopupManager.ClosePersonPopupEvent.class, new EventListener<PersonPopupManager.ClosePersonPopupEvent>() {
                            @Override
                            public void handleEvent(PersonPopupManager.ClosePersonPopupEvent event) {
                                popupContainer.getPopupPanel().hide();
                            }
                        });
                    }

                } else {
                    if (_eventHelper != null) {
                        _eventHelper.onUnloadRemoveHandlersFromManager();
                    }
                }
            }
        });
    }

    @Override
    public void detach() {
        // The timer is cancelled first so that a pending hide cannot fire after teardown; the next
        // apply creates a new timer and new registrations.
        _closeTimer.cancel();
        _timerSchedulingHandler.removeHandler();
        _timerCancelingHandler.removeHandler();
        _onTriggeringWidgetTimerCancelingHandler.removeHandler();
        _onTriggeringWidgetTimerSchedulingHandler.removeHandler();
    }
}
