/*
 * Binds a plain multi-line text area to a string-valued form input, passing the value straight
 * through and reporting every widget value change to the presenter.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.github.gwtbootstrap.client.ui.TextArea;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;

import javax.annotation.Nonnull;

public class TextAreaInputView extends AbstractInputView<TextArea, String> {

	public TextAreaInputView(@Nonnull final DynamicAttributeInputView.Presenter<String> presenter) {
		super(presenter, new TextArea());

		_inputWidget.addValueChangeHandler(
			new ValueChangeHandler<String>() {

				@Override
				public void onValueChange(final ValueChangeEvent<String> event) {
					// The presenter is declared non-null and is not checked here, so it has to be
					// supplied.
					presenter.valueChanged();
				}
			});
	}

	@Override
	public void setValue(final String value) {
		_inputWidget.setValue(value);
	}

	@Override
	public String getValue() {
		return _inputWidget.getValue();
	}
}
