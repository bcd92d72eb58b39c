package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View for showing a messages which tells one user how she participates in an entity. The view will be rendered in an {@link OverlayNotificationPresenter} context.
 */
@ParametersAreNonnullByDefault
public interface WaitingListOverlayNotificationView extends IsWidget {

	/**
	 * The view calls this when the entity link inside the message is clicked.
	 */
	interface WaitingListOverlayNotificationViewPresenter {
		void entityClicked();
	}
	
	/**
	 * Renders a message telling the user that she is on the waiting list of the entity.
	 */
	void renderEntityMessage(final EntityInfo entityInfo);
}
