/*
 * Validatable text box for numbers. It blocks non-digit key presses except navigation and editing
 * keys, checks the parsed value against an inclusive min and max, and offers typed getters and
 * setters with defaults.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.ValidatableTextBox;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;

import de.braretix.onx.common.shared.util.Numbers;

public class NumberTextBox extends ValidatableTextBox {

	private final Number _min;
	private final Number _max;

	public NumberTextBox(final String fieldName) {
		// The default range is the full long range, compared as doubles in validate.
		this(fieldName, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public NumberTextBox() {
		this("");
	}

	public NumberTextBox(final String fieldName, final Number min, final Number max) {
		super(fieldName);
		_min = min;
		_max = max;

		addKeyPressHandler(new KeyPressHandler() {

			@Override
			public void onKeyPress(final KeyPressEvent event) {
				switch (event.getNativeEvent().getKeyCode()) {
				case KeyCodes.KEY_BACKSPACE:
				case KeyCodes.KEY_TAB:
				case KeyCodes.KEY_SHIFT:
				case KeyCodes.KEY_CTRL:
				case KeyCodes.KEY_ESCAPE:
				case KeyCodes.KEY_PAGEDOWN:
				case KeyCodes.KEY_PAGEUP:
				case KeyCodes.KEY_END:
				case KeyCodes.KEY_HOME:
				case KeyCodes.KEY_LEFT:
				case KeyCodes.KEY_RIGHT:
				case KeyCodes.KEY_UP:
				case KeyCodes.KEY_DOWN:
				case KeyCodes.KEY_DELETE:
					// leave if the user wants to perform any of these actions
					break;
				default:
					char charCode = event.getCharCode();
					// Only digit characters pass, so a minus sign or decimal point cannot be typed
					// here.
					if ((!Character.isDigit(charCode))) {
						// cancel the key stroke
						event.stopPropagation();
						event.preventDefault();
					}
					break;
				}
			}
		});

	}

	@Override
	public void validate() throws ValidationException {
		super.validate();
		try {
			Number currentValue = getNumberValue();
			// Empty text yields null and passes. Bounds are inclusive: with min 1 and max 10, the
			// value 10 passes and 10.5 fails.
			if (currentValue != null && (_min.doubleValue() > currentValue.doubleValue() || _max.doubleValue() < currentValue.doubleValue())) {
				throw new ValidationException(I18nMediator.BASIC_MESSAGES.numberRangeNotAllowed(_fieldName, _min, _max));
			}
		} catch (final NumberFormatException e) {
			// Text that Double.valueOf cannot parse, such as "1x", is reported as not a number.
			throw new ValidationException(I18nMediator.BASIC_MESSAGES.notANumber(_fieldName));
		}
	}

	public Number getNumberValue() throws NumberFormatException {
		if (ClientStringUtil.hasText(getValue())) {
			// Parsed as a double, so text like "2.5" yields 2.5 rather than an error.
			return Double.valueOf(getValue());
		}
		return null;
	}

	/**
	 * @return may return null
	 */
	public Number getNumberValue(final Number def) {
		try {
			Number result = getNumberValue();
			// Both empty text and unparsable text fall back to def, which may itself be null.
			if (result == null) {
				return def;
			}
			return result;
		} catch (final NumberFormatException e) {
			return def;
		}
	}

	public int getIntValue() {
		return getIntValue(0);
	}

	public int getIntValue(final int def) {
		// Empty or unparsable text reaches Numbers.intValue as null, together with def.
		return Numbers.intValue(getNumberValue(null), def);
	}

	public void setNumberValue(final Number value) {
		// value must not be null; a Double prints in Java form, for example 3.0 for three.
		setValue(value.toString());
	}

	public void setIntValue(final int value) {
		setValue(String.valueOf(value));
	}

}
