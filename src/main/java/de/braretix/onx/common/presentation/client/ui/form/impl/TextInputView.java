/*
 * Binds a single-line text box to a string-valued form input, passing values through unchanged and
 * reporting each widget value change to the required presenter.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.github.gwtbootstrap.client.ui.TextBox;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;

import javax.annotation.Nonnull;

public class TextInputView extends AbstractInputView<TextBox, String> {

	public TextInputView(@Nonnull final DynamicAttributeInputView.Presenter<String> presenter) {
		super(presenter, new TextBox());

		_inputWidget.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(final ValueChangeEvent<String> event) {
				// Called without a null check, so the constructor needs a presenter.
				presenter.valueChanged();
			}
		});
	}

	@Override
	public String getValue() {
		return _inputWidget.getValue();
	}

	@Override
	public void setValue(final String value) {
		_inputWidget.setValue(value);
	}
}
