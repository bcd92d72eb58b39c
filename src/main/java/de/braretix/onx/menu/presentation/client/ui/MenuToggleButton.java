package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.menu.presentation.client.model.ToggleLeftMenuStateClientEvent;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A button that collapses the left menu; each click fires a toggle event through the client
 * factory's event manager.
 */
@ParametersAreNonnullByDefault
public class MenuToggleButton extends Composite implements HasClickHandlers {

  private static final MenuToggleButtonUIBInder UI_BINDER = GWT.create(
          MenuToggleButtonUIBInder.class);

  public MenuToggleButton(final ClientFactory clientFactory) {
    initWidget(UI_BINDER.createAndBindUi(this));
    // Every instance, whichever menu shows it, fires the same collapse event on click, so a toggle
    // button can only ever request COLLAPSE_MENU.
    addClickHandler(e -> clientFactory.eventManager()
            .handleEvent(ToggleLeftMenuStateClientEvent.COLLAPSE_MENU));
  }

  @Override
  public HandlerRegistration addClickHandler(final ClickHandler handler) {
    // Click handlers are bound to the DOM click of the template's root, so this works only after
    // initWidget has run in the constructor.
    return addDomHandler(handler, ClickEvent.getType());
  }

  @UiTemplate("templates/MenuToggleButton.ui.xml")
  interface MenuToggleButtonUIBInder extends
          UiBinder<HTMLPanel, MenuToggleButton> {
  }
}
