/*
 * Holds an open strategy and a close strategy and applies them to a widget through a
 * PopupContainer. bindRelativeTo builds the container with a handler that applies the close
 * strategy and then calls the caller's PopupOpenedHandler, plus a close handler that detaches the
 * close strategy. The open strategy and the fix flag are read at bind time. The close strategy
 * field is read at each open and close, so setting it after binding affects later openings.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.mediator.Callback;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.common.presentation.client.events.EventManager;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Encapsulates options to control whether the popup is opened immediately or with
 * a delay, when the mouse hovers over the activating widget. Also can control
 * whether the popup closes when the user moves the mouse over to the popup.
 */
@ParametersAreNonnullByDefault
public class PersonPopupManager {

    @ParametersAreNonnullByDefault
    public static interface PopupOpenedHandler {
        void popupOpened(PopupContainer popupContainer, Panel popupRoot, final Callback dataLoadedCallback);
    }

    @ParametersAreNonnullByDefault
    public static final class Toggler {

        /**
         * One instance can be shared because DelayedOpen keeps only the delay; per-container state
         * lives in the OpenTimer that apply creates.
         */
        private static final DelayedOpen OPEN_IMMEDIATE = new DelayedOpen(0);

        private Toggler() {
        }

        @Nonnull
        public static OpenStrategy openImmediate() {
            return OPEN_IMMEDIATE;
        }

        @Nonnull
        public static OpenStrategy openDelayed(int delay) {
            return new DelayedOpen(delay);
        }

        @Nonnull
        public static CloseStrategy autoCloseDelayed(int delay) {
            // With no event helper, this close strategy ignores ClosePersonPopupEvent.
            return new AutoClose(delay, null);
        }

        /**
         * Also closes the popup when a {@link ClosePersonPopupEvent} is fired.
         */
        @Nonnull
        public static CloseStrategy autoCloseDelayed(int delay, EventManager eventManager) {
            return new AutoClose(delay, eventManager.helper());
        }
    }

    public static final int PERSON_POPUP_SHOW_DELAY = 800;
    public static final int PERSON_POPUP_CLOSE_DELAY = 100;
    private boolean _fixEmptyRelativeTo = false;
    private OpenStrategy _opentrategy = Toggler.openImmediate();
    /**
     * Each manager gets its own AutoClose with delay 0. The hide is scheduled as soon as the mouse
     * leaves, and ClosePersonPopupEvent is not heard.
     */
    private CloseStrategy _closeStrategy = Toggler.autoCloseDelayed(0);
    @Nonnull
    private final PopupOpenedHandler _openedHandler;
    /**
     * Wraps the caller's handler so that the close strategy is applied before the caller builds
     * content. _closeStrategy is read here rather than at bind time, so a later setCloseStrategy
     * takes effect on the next open.
     */
    private final PopupOpenedHandler _applyCloseStrategy = new PopupOpenedHandler() {
        @Override
        public void popupOpened(final PopupContainer popupContainer, final Panel popupRoot, final Callback dataLoadedCb) {
            _closeStrategy.apply(popupContainer);
            _openedHandler.popupOpened(popupContainer, popupRoot, dataLoadedCb);
        }
    };
    /**
     * Given to the container as the popup's close handler. It detaches whichever strategy the
     * field holds at close time, which is the one applied at open unless the field changed in
     * between.
     */
    private final CloseHandler<PopupPanel> _closeHandler = new CloseHandler<PopupPanel>() {
        @Override
        public void onClose(final CloseEvent<PopupPanel> event) {
            _closeStrategy.detach();
        }
    };

    public PersonPopupManager(PopupOpenedHandler openedHandler) {
        _openedHandler = openedHandler;
    }

    /**
     * Binds this handler to the given widget.
     *
     * NOTE: This handler should never been bound to more than one widget.
     */
    public void bindRelativeTo(final Widget relativeTo) {
        // The flag and the open strategy are read now; changing them after binding has no effect
        // on this widget.
        final PopupContainer popupContainer = new PopupContainer(_applyCloseStrategy, relativeTo, _fixEmptyRelativeTo, _closeHandler);
        _opentrategy.apply(popupContainer);
    }

    public void setFixEmptyRelativeTo(boolean fixEmptyRelativeTo) {
        _fixEmptyRelativeTo = fixEmptyRelativeTo;
    }

    public void setOpenStrategy(final OpenStrategy toggleStragety) {
        _opentrategy = toggleStragety;
    }

    public void setCloseStrategy(final CloseStrategy closeStrategy) {
        _closeStrategy = closeStrategy;
    }

    @Nonnull
    public PersonPopupManager fixEmptyRelativeTo(boolean fixEmptyRelativeTo) {
        setFixEmptyRelativeTo(fixEmptyRelativeTo);
        return this;
    }

    @Nonnull
    public PersonPopupManager withOpenStrategy(final OpenStrategy toggleStrategy) {
        setOpenStrategy(toggleStrategy);
        return this;
    }

    @Nonnull
    public PersonPopupManager withCloseStrategy(final CloseStrategy toggleStrategy) {
        setCloseStrategy(toggleStrategy);
        return this;
    }

    /**
     * A stateless event, so the single INSTANCE can be fired every time. AutoClose instances built
     * with an EventManager hide their popup when they receive it.
     */
    public static final class ClosePersonPopupEvent implements ClientEvent {

        public static final ClosePersonPopupEvent INSTANCE = new ClosePersonPopupEvent();
    }

}
