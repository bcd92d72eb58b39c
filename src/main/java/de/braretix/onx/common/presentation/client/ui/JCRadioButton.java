/*
 * Radio button that sends each browser event to its handlers itself and fires a value change event
 * after every click.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.RadioButton;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCRadioButton extends RadioButton {

	@UiConstructor
	public JCRadioButton(final String name) {
		super(name);
	}

	@Override
	public void onBrowserEvent(final Event event) {
		final int eventType = DOM.eventGetType(event);
		switch (eventType) {
		case Event.ONCLICK:
			// Click handlers run first; the return keeps the click from being dispatched a second
			// time below.
			handleEvent(event);

			// Fire ValueChangeEvent on click
			ValueChangeEvent.fire(this, getValue());
			return;
		default: {
			handleEvent(event);
		}
		}
	}

	private void handleEvent(final Event e) {
		switch (DOM.eventGetType(e)) {
		case Event.ONMOUSEOUT:
		case Event.ONMOUSEOVER: {
			EventTarget related = e.getRelatedEventTarget();
			Element relatedTarget = related.cast();
			// Over and out events caused by moving between the button's own child elements are
			// dropped, so handlers see only real enter and leave events.
			if (relatedTarget != null && getElement().isOrHasChild(relatedTarget)) {
				return;
			}
		}
		}
		DomEvent.fireNativeEvent(e, this, getElement());
	}

}
