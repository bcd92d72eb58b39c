/*
 * Ties one notification view to its content widget and to a close callback. The constructor has
 * the factory create the view with this presenter as the close target, then adds the widget.
 * closeNotification passes the view to the callback, which owns the removal.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OverlayNotificationPresenter implements OverlayNotificationView.OverlayNotificationViewPresenter {

    private final OverlayNotificationClientFactory _factory;
    private final OverlayNotificationView _view;
    private final OverlayNotificationClosedCallback _callback;

    public OverlayNotificationPresenter(final OverlayNotificationClientFactory factory, IsWidget widget, OverlayNotificationClosedCallback callback) {
        _factory = factory;
        _callback = callback;
        _view = _factory.createOverlayNotificationView(this);
        _view.add(widget);
    }

    @Override
    public void closeNotification() {
        _callback.notificationClosed(_view);
    }

    @Nonnull
    public OverlayNotificationView getView() {
        return _view;
    }

    /**
     * Package-private, so only classes in this package, such as the list presenter, can supply the
     * close behaviour.
     */
    static interface OverlayNotificationClosedCallback {

        void notificationClosed(OverlayNotificationView notification);

    }
}
