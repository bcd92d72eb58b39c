/*
 * Base presenter that re-renders a tabbed view after window resizes or left-menu toggles and
 * merges bursts of these events into one resizeView call. onLoad registers both listeners, and
 * onUnload removes them and cancels the timer, so these calls should follow the view's attach and
 * detach. Every event reschedules the same timer, so resizeView runs 500 ms after the last event.
 */
package de.braretix.gwt.user.client.ui.tabs;

import com.ellebex.toro.client.event.EventListener;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.menu.presentation.client.model.ToggleLeftMenuStateClientEvent;

import javax.annotation.Nonnull;

public abstract class TabbedViewResizePresenter implements TabbedView.Presenter {

    /**
     * Delay in milliseconds between the last resize or menu-toggle event and resizeView.
     */
    private static final int DEFAULT_RESIZE_TIMEOUT = 500;

    private HandlerRegistration _resizeHandlerRegistration;

    private final Timer _resizeTimer = new Timer() {
        @Override
        public void run() {
            resizeView();
        }
    };

    private final EventManager.EventManagerHelper _eventManagerHelper;

    private final ClientFactory _clientFactory;

    public TabbedViewResizePresenter(@Nonnull final ClientFactory clientFactory) {
        super();
        _clientFactory = clientFactory;
        _eventManagerHelper = new EventManager.EventManagerHelper(clientFactory.eventManager());
    }

    private void addResizeHandler() {
        // Registered through the helper, so onUnloadRemoveHandlersFromManager removes it together
        // with listeners added by subclasses.
        final EventListener<? super ClientEvent> resizeTimed = e -> handleContentResize(DEFAULT_RESIZE_TIMEOUT);
        _eventManagerHelper.registerListener(ToggleLeftMenuStateClientEvent.class, resizeTimed);

        _resizeHandlerRegistration = _clientFactory.addWindowResizeHandler(e -> handleContentResize(DEFAULT_RESIZE_TIMEOUT));
    }

    /**
     * Re-render the content after a specified timeout, if a new resize event happened during the timeout, the timeout is
     * extended.
     *
     * @param timeoutInMilliSeconds
     *            timeout
     */
    protected void handleContentResize(final int timeoutInMilliSeconds) {
        // Scheduling a GWT Timer that is already pending replaces the earlier run. For example,
        // events at 0 ms and 300 ms with a 500 ms timeout give one resizeView call at 800 ms.
        _resizeTimer.schedule(timeoutInMilliSeconds);
    }

    @Override
    public void onUnload() {
        _eventManagerHelper.onUnloadRemoveHandlersFromManager();
        if (_resizeHandlerRegistration != null) {
            _resizeHandlerRegistration.removeHandler();
            _resizeHandlerRegistration = null;
        }
        // Cancelling the timer stops a pending resize from running against a detached view.
        _resizeTimer.cancel();
    }

    @Override
    public void onLoad() {
        addResizeHandler();
    }

    protected abstract void resizeView();

    /**
     * Lets subclasses add their own listeners, which are removed on unload together with the
     * resize listeners.
     */
    protected <T extends ClientEvent> void registerListener(
            @Nonnull final Class<T> clazz,
            @Nonnull final EventListener<? super T> listener) {
        _eventManagerHelper.registerListener(clazz, listener);
    }
}
