/*
 * A notification widget that holds content widgets and reports close requests to its
 * OverlayNotificationViewPresenter.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

public interface OverlayNotificationView extends HasWidgets.ForIsWidget, IsWidget {

    static interface OverlayNotificationViewPresenter {

        void closeNotification();

    }
}
