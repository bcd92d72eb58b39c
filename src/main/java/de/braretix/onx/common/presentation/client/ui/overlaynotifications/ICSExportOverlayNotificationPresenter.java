/*
 * Reacts to a join event by putting an ICSExportLink into an overlay notification for each joined
 * entity that has a start time. The links go to the list presenter that the factory hands out.
 * Clicking a link closes its own notification; otherwise the list's timer removes it.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.ellebex.toro.client.event.EventListener;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.common.presentation.client.ui.ICSExportLink;
import de.braretix.onx.common.presentation.client.ui.components.JoinEntityEvent;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ICSExportOverlayNotificationPresenter implements EventListener<JoinEntityEvent> {

    private final OverlayNotificationListPresenter _overlayNotificationPresenter;

    public ICSExportOverlayNotificationPresenter(final OverlayNotificationClientFactory clientFactory) {
        _overlayNotificationPresenter = clientFactory.getOverlayNotificationListPresenter();
    }

    @Override
    public void handleEvent(final JoinEntityEvent joinEvent) {
        for (final EntityInfo ei : joinEvent.getEntities().values()) {
            // Entities without a start time are skipped, so an event whose entities all lack one
            // adds no notification.
            if (ei.getStartAt() != null) {
                final ICSExportLink anchor = new ICSExportLink(ei);
                anchor.setCustomIconStyle("icon-fixed-width");
                anchor.setCustomIconStyle("icon-large");
                final OverlayNotificationPresenter notification = _overlayNotificationPresenter.addNotification(anchor);
                // The handler is added after addNotification so that it can capture the returned
                // presenter. A click closes only this entity's notification.
                anchor.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(final ClickEvent ev) {
                        notification.closeNotification();
                    }
                });
            }
        }
    }

}
