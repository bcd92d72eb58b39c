/*
 * Builds the waiting-list message for an entity: a large fixed-width icon followed by localized
 * text that includes a widget for the entity. Clicking that entity widget calls the presenter's
 * entityClicked. The panel is created in renderEntityMessage, so asWidget returns null before that
 * call.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WaitingListOverlayNotificationViewImpl implements WaitingListOverlayNotificationView {

	private FlowPanel _messagePanel;
	private final WaitingListOverlayNotificationViewPresenter _presenter;
	
	public WaitingListOverlayNotificationViewImpl(final WaitingListOverlayNotificationViewPresenter presenter) {
		super();
		_presenter = presenter;
	}

	@Override
	public void renderEntityMessage(final EntityInfo entityInfo) {
		final EntityType entityType = entityInfo.getType();

		final Icon icon = new Icon(IconType.SORT_BY_ORDER);
		icon.setIconSize(IconSize.LARGE);
		icon.addStyleName("icon-fixed-width");

		// A new panel on each call, so rendering again replaces what asWidget returns instead of
		// adding to the old panel.
		_messagePanel = new FlowPanel();
		_messagePanel.add(icon);
		// The message is chosen by the entity's type and given the wrapped key 0, and the entity
		// widget built with the click handler is passed along with the panel for that key.
		WidgetUtil.i18nLinkedText(I18nMediator.getEntityMessagesByEntityType(entityType).notificationOnWaitingList(entityType, WidgetUtil.getWrappedKey(0)),
				_messagePanel, EntityUtils.createEntityNameLinkOrLabel(entityInfo, EntityUtils.EntityLinkOptions.create(new ClickHandler() {
					@Override
					public void onClick(final ClickEvent event) {
						_presenter.entityClicked();
					}
				})));
		
	}
	
	public Widget asWidget() {
		return _messagePanel;
	}
}
