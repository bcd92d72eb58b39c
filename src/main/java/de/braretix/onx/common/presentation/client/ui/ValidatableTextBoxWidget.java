/*
 * Exposes the TextBox held by ValidatableWidget through delegating methods, so callers can read
 * and set its text, listen for key-up and value changes and switch enabled or read-only state,
 * while error display and field ids come from the superclass.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A small helper class which joins together ValidatableWidget and TextBox.
 */
public class ValidatableTextBoxWidget extends ValidatableWidget<TextBox> {

	/**
	 * The superclass puts this new TextBox in a FlowPanel just before its error message widget.
	 */
	public ValidatableTextBoxWidget() {
		// NOTE: ValidatableWidget does not use Validatable
		super(new TextBox());
	}

	public String getText() {
		return _validatableWidget.getText();
	}

	public void setText(final String text) {
		_validatableWidget.setText(text);
	}

	public HandlerRegistration addKeyUpHandler(final KeyUpHandler handler) {
		return _validatableWidget.addKeyUpHandler(handler);
	}

	public void setMaxLength(final int maxLength) {
		_validatableWidget.setMaxLength(maxLength);
	}

	public void setEnabled(final boolean enabled) {
		_validatableWidget.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return _validatableWidget.isEnabled();
	}

	public void setReadOnly(final boolean readOnly) {
		_validatableWidget.setReadOnly(readOnly);
	}

	public boolean isReadOnly() {
		return _validatableWidget.isReadOnly();
	}

	/**
	 * Unlike addKeyUpHandler, the registration returned by the TextBox is not passed back to the
	 * caller.
	 */
	public void addValueChangeHandler(final ValueChangeHandler<String> handler) {
		_validatableWidget.addValueChangeHandler(handler);
	}

}
