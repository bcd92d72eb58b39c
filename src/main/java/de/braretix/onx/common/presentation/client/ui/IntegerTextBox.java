/*
 * Text box for whole numbers within an inclusive min and max range. A key handler blocks
 * keystrokes that are neither navigation keys nor digits, and validate parses the text and rejects
 * empty, non-numeric or out-of-range values with localized messages. The bounds default to the
 * full int range, can be changed after construction and are read only when validate runs.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.ValidatableTextBox;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.i18n.client.LocaleInfo;

import javax.annotation.CheckForNull;

public class IntegerTextBox extends ValidatableTextBox {

    private int _min;
    private int _max;

    public IntegerTextBox(final String fieldName) {
        // With the bounds at Integer.MIN_VALUE and MAX_VALUE, only the parse check limits the
        // value.
        this(fieldName, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public IntegerTextBox() {
        this("");
    }

    public IntegerTextBox(final String fieldName, final int min, final int max) {
        super(fieldName);
        _min = min;
        _max = max;

        addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(final KeyDownEvent event) {
                // let navigation keys and digits through, suppress all other keys
                if (isNavigationKey(event.getNativeKeyCode())) {
                    return;
                }
                final String decimalSeparator = LocaleInfo.getCurrentLocale().getNumberConstants().decimalSeparator();
                final boolean isDecimalSeperator = String.valueOf(event.getNativeKeyCode()).equals(decimalSeparator);
                final boolean isDigit = isDigit(event.getNativeKeyCode());
                // Any key that is not a digit is stopped here, including minus and separator keys;
                // values set through setIntValue don't pass through this handler.
                if (isDecimalSeperator || !isDigit) {
                    event.stopPropagation();
                    event.preventDefault();
                }
            }
        });
    }

    /**
     * True for the key codes of the ten digit keys on the main keyboard and on the numeric keypad;
     * every other code, letters included, gives false.
     */
    private boolean isDigit(final int nativeEventCode) {
        switch (nativeEventCode) {
            // digits 0-9 on the main keyboard
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            // digits 0-9 on the numeric keypad
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                return true;

            default:
        }
        return false;
    }

    @Override
    public void validate() throws ValidationException {
        // Base validation runs first, and its exception ends the method before the range check.
        super.validate();
        final Integer integerValue = getIntegerValue();
        if (integerValue != null) {
            final int currentValue = integerValue;
            // Both bounds are inclusive: with min 1 and max 10, "10" passes and "11" throws the
            // range error.
            if (_min > currentValue || _max < currentValue) {
                throw new ValidationException(I18nMediator.BASIC_MESSAGES.numberRangeNotAllowed(_fieldName, _min, _max));
            }
        } else {
            // Reached for empty text as well as unparseable text, so an empty field fails
            // validation.
            throw new ValidationException(I18nMediator.BASIC_MESSAGES.notANumber(_fieldName));
        }
    }

    /**
     * Returns null for text without content or text that Integer.valueOf rejects, such as "12a" or
     * "2147483648", which exceeds the int range.
     */
    @CheckForNull
    public Integer getIntegerValue() {
        try {
            if (!ClientStringUtil.hasText(getValue())) {
                return null;
            }
            return Integer.valueOf(getValue());
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    public void setIntValue(final int value) {
        setValue(String.valueOf(value));
    }

    public int getMinValue() {
        return _min;
    }

    public void setMinValue(final int min) {
        _min = min;
    }

    public int getMaxValue() {
        return _max;
    }

    public void setMaxValue(final int max) {
        _max = max;
    }

}
