/*
 * GWT panel whose element is one anchor, so child widgets added to it become the content of a
 * single link. Click events are sunk on that element and go to handlers registered through
 * addClickHandler; the destination is set either as a raw href or as an encoded history token.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A implementation of complexpanel which behaves like Hyperlink except that it can nest elements like {@link Image}s.
 */
public class AnchorPanel extends ComplexPanel implements HasClickHandlers {

	private final AnchorElement _anchor;

	public AnchorPanel() {
		_anchor = AnchorElement.as(DOM.createAnchor());
		setElement(_anchor);
		// Without sinking ONCLICK, clicks would not reach the registered click handlers.
		sinkEvents(Event.ONCLICK);
	}

	@Override
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		return addHandler(handler, ClickEvent.getType());
	}

	public void setHref(final @Nullable String href) {
		_anchor.setHref(href);
	}

	public void setTarget(final @Nonnull String target) {
		_anchor.setTarget(target);
	}

	public void setTargetHistoryToken(final @Nonnull String targetHistoryToken) {
		// The encoded token behind a hash changes the GWT history fragment instead of loading
		// another page.
		setHref("#" + History.encodeHistoryToken(targetHistoryToken));
	}

	public void add(final Widget w) {
		add(w, _anchor);
	}

	public void setEnabled(final boolean enabled) {
		getElement().setPropertyBoolean("disabled", !enabled);
	}

}
