/*
 * Contract for the widget holding overlay notification views; removal returns whether the given
 * view was found.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OverlayNotifcationListView extends IsWidget {

    void addNotification(final OverlayNotificationView notification);

    boolean removeNotification(final OverlayNotificationView notification);

}
