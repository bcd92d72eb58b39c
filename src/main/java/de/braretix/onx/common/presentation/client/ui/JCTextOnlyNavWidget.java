/*
 * List item holding a single anchor whose text is set from outside; click handlers attach to the
 * anchor, so clicks on the text reach them.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.base.ListItem;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Anchor;

public class JCTextOnlyNavWidget extends ListItem implements HasClickHandlers {

	private final Anchor _anchor;

	public JCTextOnlyNavWidget() {
		super();
		_anchor = new Anchor();
		super.add(_anchor);
	}

	@Override
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		return _anchor.addClickHandler(handler);
	}

	public void setText(final String text) {
		_anchor.setText(text);
	}
}
