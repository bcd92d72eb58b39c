/*
 * Shows error messages as plain text labels inside one styled flow panel, and that panel is the
 * view's widget.
 */
package de.braretix.onx.common.presentation.client.ui.impl;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.ErrorPageContentView;

public class ErrorPageContentViewImpl implements ErrorPageContentView {

	private final FlowPanel _content;

	public ErrorPageContentViewImpl() {
		_content = new FlowPanel();
		_content.addStyleName("just-simple-content");
	}

	@Override
	public void setErrorMessage(final String errorMessage) {
		// Each call appends another label rather than replacing the earlier one, so repeated calls
		// stack the messages.
		_content.add(new Label(errorMessage));
	}

	@Override
	public Widget asWidget() {
		return _content;
	}
}
