/*
 * Keeps one list view, made by the factory at construction, and adds notification presenters to
 * it. Each view is removed either when its presenter is closed or when a fixed timer expires.
 * displayIn places the list inside a parent widget.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OverlayNotificationListPresenter {

    /**
     * Milliseconds before the timer removes a notification; 10000 is 10 seconds.
     */
    private static final int AUTO_HIDE_TIME = 10000;
    private final OverlayNotificationClientFactory _factory;
    private final OverlayNotifcationListView _notificationContainer;

    public OverlayNotificationListPresenter(OverlayNotificationClientFactory factory) {
        _factory = factory;
        _notificationContainer = _factory.createOverlayNotificationListView();
    }

    public void displayIn(HasWidgets.ForIsWidget parent) {
        parent.add(_notificationContainer);
    }

    @Nonnull
    public OverlayNotificationPresenter addNotification(IsWidget widget) {
        // The callback removes the view from this same container, so a manual close and the timer
        // both end in removeNotification on the list view.
        final OverlayNotificationPresenter notificationPresenter = new OverlayNotificationPresenter(_factory, widget, new OverlayNotificationPresenter.OverlayNotificationClosedCallback() {

            @Override
            public void notificationClosed(final OverlayNotificationView notification) {
                _notificationContainer.removeNotification(notification);
            }
        });
        _notificationContainer.addNotification(notificationPresenter.getView());
        // The timer is neither kept nor cancelled, so after a manual close it still fires at 10 s;
        // the removal then returns false because the view is already gone.
        new Timer() {
            @Override
            public void run() {
                removeNotification(notificationPresenter.getView());
            }
        }.schedule(AUTO_HIDE_TIME);
        return notificationPresenter;
    }

    @Nonnull
    public OverlayNotificationPresenter addNotification(String message) {
        // The message is wrapped in a Label, so it is shown as text rather than HTML.
        return addNotification(new Label(message));
    }

    public boolean removeNotification(OverlayNotificationView notification) {
        return _notificationContainer.removeNotification(notification);
    }

}
