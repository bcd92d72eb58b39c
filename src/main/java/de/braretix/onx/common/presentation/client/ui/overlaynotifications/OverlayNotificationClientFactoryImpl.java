/*
 * Builds GWT widgets for overlay notifications: each notification is a SimplePanel wrapping a
 * FlowPanel that begins with a close icon, and the list is a FlowPanel stacking them. The factory
 * owns one OverlayNotificationListPresenter, created in a field initializer, so every caller of
 * getOverlayNotificationListPresenter adds to the same list. Clicking a notification's close icon
 * calls its presenter's closeNotification, which is how a view reaches the list's removal.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationView;
import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationViewImpl;

import java.util.Iterator;

public class OverlayNotificationClientFactoryImpl implements OverlayNotificationClientFactory {

    /**
     * Every HasWidgets call goes to the inner FlowPanel, so content added later appears after the
     * close icon, and clear() removes the close icon as well.
     */
    private static final class FlowPanelOverlayNotification extends Composite implements OverlayNotificationView {

        private final SimplePanel _outerContainer = new SimplePanel();
        private final FlowPanel _innerContainer = new FlowPanel();
        private final JCIconOnlyAnchor _closeIcon = new JCIconOnlyAnchor();
        private final OverlayNotificationViewPresenter _notificationViewPresenter;

        private FlowPanelOverlayNotification(final OverlayNotificationViewPresenter notificationViewPresenter) {
            _notificationViewPresenter = notificationViewPresenter;
            // initWidget runs before addStyleName because a Composite styles its wrapped widget;
            // the outer SimplePanel gets the "overlay-notification" class and the inner panel gets
            // "inner".
            initWidget(_outerContainer);
            _outerContainer.setWidget(_innerContainer);
            addStyleName("overlay-notification");
            _innerContainer.addStyleName("inner");
            _closeIcon.setIcon(IconType.REMOVE);
            _innerContainer.add(_closeIcon);
            // The icon does not remove the widget itself; it asks the presenter, whose callback
            // decides which container the view leaves.
            _closeIcon.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(final ClickEvent event) {
                    _notificationViewPresenter.closeNotification();
                }
            });
        }

        @Override
        public void add(final IsWidget child) {
            _innerContainer.add(child);
        }

        @Override
        public boolean remove(final IsWidget w) {
            return _innerContainer.remove(w);
        }

        @Override
        public void add(final Widget w) {
            _innerContainer.add(w);
        }

        @Override
        public void clear() {
            _innerContainer.clear();
        }

        @Override
        public Iterator<Widget> iterator() {
            return _innerContainer.iterator();
        }

        @Override
        public boolean remove(final Widget w) {
            return _innerContainer.remove(w);
        }

    }

    /**
     * The FlowPanel is what asWidget returns, so each notification is a direct child;
     * removeNotification returns false for a view that was already removed.
     */
    private static final class OverlayNotificationsViewImpl implements OverlayNotifcationListView {

        private final FlowPanel _notificationsContainer = new FlowPanel();

        private OverlayNotificationsViewImpl() {
            _notificationsContainer.addStyleName("overlay-notification-container");
        }

        @Override
        public void addNotification(final OverlayNotificationView notification) {
            _notificationsContainer.add(notification);
        }

        @Override
        public boolean removeNotification(final OverlayNotificationView notification) {
            return _notificationsContainer.remove(notification);
        }

        @Override
        public Widget asWidget() {
            return _notificationsContainer;
        }

    }

    /**
     * Built during construction with this factory. The presenter's constructor calls
     * createOverlayNotificationListView, which only creates a new panel and reads no instance
     * field, so calling it from a field initializer works.
     */
    private final OverlayNotificationListPresenter _presenter = new OverlayNotificationListPresenter(this);

    @Override
    public OverlayNotificationView createOverlayNotificationView(final OverlayNotificationView.OverlayNotificationViewPresenter presenter) {
        return new FlowPanelOverlayNotification(presenter);
    }

    /**
     * Each call returns a new, empty list panel; the shared presenter keeps the one it received at
     * construction.
     */
    @Override
    public OverlayNotifcationListView createOverlayNotificationListView() {
        return new OverlayNotificationsViewImpl();
    }

    @Override
    public OverlayNotificationListPresenter getOverlayNotificationListPresenter() {
        return _presenter;
    }

    @Override
    public WaitingListOverlayNotificationView createWaitingListOverlayNotificationView(final WaitingListOverlayNotificationView.WaitingListOverlayNotificationViewPresenter presenter) {
        return new WaitingListOverlayNotificationViewImpl(presenter);
    }

}
