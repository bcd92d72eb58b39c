/*
 * Static factories that assemble ready-to-use inputs: each builds a FlowPanel styled "input"
 * holding the control followed by a hidden error label, and the text variants also add a hidden
 * info label. Text boxes and text areas are wrapped in ValueInputImpl and given a first change
 * handler that hides the error display. The dropdown gets its own anonymous implementation, whose
 * value is the selected option's index.
 */
package de.braretix.onx.common.presentation.client.ui.input;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ValueInputs {
	private ValueInputs() {
		// avoid instantiation
	}

	/**
	 * The label starts hidden and is shown only when error() is called on the input that owns it.
	 */
	@Nonnull
	private static Label errorLabel() {
		final Label error = new Label();
		error.setVisible(false);
		error.addStyleName("error-message");
		return error;
	}

	/**
	 * Hidden until setInfoText receives non-empty text.
	 */
	@Nonnull
	private static Label infoLabel() {
		final Label info = new Label();
		info.setVisible(false);
		info.addStyleName("info-message");
		return info;
	}

	@Nonnull
	public static ValueInputWithInfo<String> createTextBox(final String placeholder, final String prefill) {
		final FlowPanel container = new FlowPanel();
		container.addStyleName("input");
		final TextBox input = new TextBox();
		// The placeholder goes onto the DOM element as a property. A null prefill leaves the box
		// empty, while an empty string sets empty text.
		input.getElement().setPropertyString("placeholder", placeholder);
		if (prefill != null) {
			input.setText(prefill);
		}
		container.add(input);
		final Label errorLabel = errorLabel();
		container.add(errorLabel);
		final Label infoLabel = infoLabel();
		container.add(infoLabel);
		final ValueInputImpl<String> result = new ValueInputImpl<String>(container, input, errorLabel, infoLabel);
		// Registered before the input is returned, so it precedes every handler the caller adds.
		result.addChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onSelect(final String value) {
				errorLabel.setVisible(false);
				input.setStyleName("error", false);
			}
		});
		return result;
	}

	@Nonnull
	public static ValueInputWithInfo<String> createTextTextarea(final String placeholder) {
		final FlowPanel container = new FlowPanel();
		container.addStyleName("input");
		final TextArea textArea = new TextArea();
		// Eight visible lines set the initial height. Unlike the text box, this variant takes no
		// prefill.
		textArea.setVisibleLines(8);
		textArea.getElement().setPropertyString("placeholder", placeholder);
		container.add(textArea);
		final Label errorLabel = errorLabel();
		container.add(errorLabel);
		final Label infoLabel = infoLabel();
		container.add(infoLabel);
		final ValueInputImpl<String> result = new ValueInputImpl<String>(container, textArea, errorLabel, infoLabel);
		result.addChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onSelect(final String value) {
				errorLabel.setVisible(false);
				textArea.setStyleName("error", false);
			}
		});
		return result;
	}

	/**
	 * The value is the zero-based index of the selected option, not its text: for
	 * createDropdown("a", "b", "c"), choosing "c" makes get() return 2, and ListBox reports -1
	 * when nothing is selected.
	 */
	@Nonnull
	public static ValueInput<Integer> createDropdown(final String... options) {
		final FlowPanel container = new FlowPanel();
		container.addStyleName("input");
		final ListBox dropdown = new ListBox();
		for (final String option : options) {
			dropdown.addItem(option);
		}
		container.add(dropdown);
		final Label errorLabel = errorLabel();
		container.add(errorLabel);
		// Unlike ValueInputImpl, this keeps no error flag and has no info label, and a change does
		// not clear a shown error.
		return new ValueInput<Integer>() {

			@Override
			public Integer get() {
				return dropdown.getSelectedIndex();
			}

			@Override
			public void set(final Integer value) {
				// The Integer is unboxed here, so passing null throws NullPointerException.
				dropdown.setSelectedIndex(value);
			}

			@Override
			public void error(final String msg) {
				errorLabel.setText(msg);
				errorLabel.setVisible(true);
				dropdown.setStyleName("error", true);
			}

			@Override
			public void clearErrors() {
				errorLabel.setVisible(false);
				dropdown.setStyleName("error", false);
			}

			@Override
			public HandlerRegistration addChangeHandler(final ValueChangeHandler<Integer> handler) {
				// Registered directly on the ListBox, so the returned registration is GWT's own.
				// Only DOM change events reach the handler, not key-up.
				return dropdown.addChangeHandler(new ChangeHandler() {
					@Override
					public void onChange(final ChangeEvent event) {
						handler.onSelect(get());
					}
				});
			}

			@Override
			public void setFocus(final boolean focus) {
				dropdown.setFocus(focus);
			}

			@Override
			public void setVisible(final boolean visible) {
				// Hides the whole container, so the error label disappears with it and reappears
				// in whatever state it had before.
				container.setVisible(visible);
			}

			@Override
			public Widget asWidget() {
				return container.asWidget();
			}

			@Override
			public void setEnabled(final boolean enabled) {
				dropdown.setEnabled(enabled);
			}
		};
	}
}
