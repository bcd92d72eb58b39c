/*
 * Builds the drawer strip as one panel holding a single open button. None of its handlers changes
 * the menu itself; each only sends a ToggleLeftMenuStateClientEvent through the client factory's
 * event manager.
 */
package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.menu.presentation.client.model.ToggleLeftMenuStateClientEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The strip beside the collapsed left menu: pointing at it shows the menu as drawer, leaving it
 * collapses the drawer again, and its button opens the menu for good.
 */
@ParametersAreNonnullByDefault
public class MenuDrawerControlWidget extends Composite {

    public MenuDrawerControlWidget(@Nonnull final ClientFactory clientFactory) {
        final FlowPanel panel = new FlowPanel();
        panel.addStyleName("leftmenu-drawer-control");

        // Clicking sends OPEN_MENU, and preventDefault stops the anchor's default browser action
        // from running.
        final JCIconOnlyAnchor openButton = new JCIconOnlyAnchor(IconType.REORDER, event -> {
            clientFactory.eventManager().handleEvent(ToggleLeftMenuStateClientEvent.OPEN_MENU);
            event.preventDefault();
        }, clientFactory.localizedMessages().basicConstants().showMenu());
        openButton.addStyleName("leftmenu-drawer-control-open");
        panel.add(openButton);

        // The handler is registered on the whole panel, so hovering anywhere on the strip,
        // including the button, asks for the drawer.
        panel.addDomHandler(event -> clientFactory.eventManager()
                .handleEvent(ToggleLeftMenuStateClientEvent.OPEN_DRAWER), MouseOverEvent.getType());
        // DOM mouseout and mouseover bubble up from child elements, so moving the pointer from the
        // strip onto the open button sends COLLAPSE_DRAWER and then OPEN_DRAWER.
        panel.addDomHandler(event -> clientFactory.eventManager()
                .handleEvent(ToggleLeftMenuStateClientEvent.COLLAPSE_DRAWER), MouseOutEvent.getType());

        initWidget(panel);
    }
}
