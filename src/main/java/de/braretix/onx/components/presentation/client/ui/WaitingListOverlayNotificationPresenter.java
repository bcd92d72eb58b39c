/*
 * Shows an overlay notification when a membership change left the user on an event's waiting list,
 * and closes it when the entity inside that notification is clicked. The presenter creates the
 * view through the client factory, passes itself to the view, and keeps the notification returned
 * by the notification list so entityClicked can close it.
 */
package de.braretix.onx.components.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationClientFactory;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationPresenter;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.MyMemberStatus;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Actively notifies the user that she was put on the waiting list of an event. Uses an {@link OverlayNotificationPresenter}.
 */
@ParametersAreNonnullByDefault
public class WaitingListOverlayNotificationPresenter implements WaitingListOverlayNotificationView.WaitingListOverlayNotificationViewPresenter {

	private final OverlayNotificationClientFactory _clientFactory;
	/**
	 * Set only when a waiting-list notification was added; after several such results it holds the
	 * most recent one.
	 */
	private OverlayNotificationPresenter _notification;
	
	public WaitingListOverlayNotificationPresenter(final OverlayNotificationClientFactory clientFactory) {
		super();
		_clientFactory = clientFactory;
	}

	public void displayOverlayNotificatonForResult(final EntityInfo entityInfo, final EventMembershipChangeResult membershipChangeResult) {
		// Display the overlay message if the status is waiting.
		if (membershipChangeResult.getMemberStatus().getEventStatus() == MyMemberStatus.PublicEventStatus.ON_WAITINGLIST) {
			final WaitingListOverlayNotificationView view = _clientFactory.createWaitingListOverlayNotificationView(this);
			view.renderEntityMessage(entityInfo);
			_notification = _clientFactory.getOverlayNotificationListPresenter().addNotification(view);
		}
	}
	

	@Override
	public void entityClicked() {
		_notification.closeNotification();		
	}
}
