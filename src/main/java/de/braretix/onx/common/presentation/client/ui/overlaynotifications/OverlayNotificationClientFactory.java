/*
 * Creates the views for overlay notifications and for waiting-list notifications, and gives out
 * the list presenter. The implementation decides which concrete widgets back each view and whether
 * the presenter is shared.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationView;

import javax.annotation.Nonnull;

public interface OverlayNotificationClientFactory {

    @Nonnull
    OverlayNotificationView createOverlayNotificationView(@Nonnull OverlayNotificationView.OverlayNotificationViewPresenter presenter);

    @Nonnull
    OverlayNotifcationListView createOverlayNotificationListView();

    @Nonnull
    OverlayNotificationListPresenter getOverlayNotificationListPresenter();

    @Nonnull
    WaitingListOverlayNotificationView createWaitingListOverlayNotificationView(@Nonnull WaitingListOverlayNotificationView.WaitingListOverlayNotificationViewPresenter presenter);

}
