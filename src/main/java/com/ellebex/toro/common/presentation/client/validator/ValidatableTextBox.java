/*
 * Text box that validates its trimmed text against a mandatory flag and a maximum length, and
 * reports failures with messages built from its field name. The length limit defaults to
 * Integer.MAX_VALUE, which means there is no limit, and the box is optional by default. It also
 * offers a helper that classifies navigation and editing key codes.
 */
package com.ellebex.toro.common.presentation.client.validator;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A text box which checks for mandatory and it's length.
 * 
 */
public class ValidatableTextBox extends TextBox implements Validatable
{
	protected String _fieldName;
	protected int _maxLength = Integer.MAX_VALUE;
	protected boolean _mandatory = false;

	public ValidatableTextBox(final String fieldName)
	{
		// A null name becomes the text "null" here. The no-arg constructor and setFieldName keep
		// null as it is.
		this._fieldName = fieldName == null ? "null" : fieldName;
	}

	public ValidatableTextBox()
	{
	}

	public ValidatableTextBox(final String fieldName, final int maxLength)
	{
		this(fieldName);
		// Only the validation limit is set here, not the browser-side maxlength. setMaxLength
		// below sets both.
		this._maxLength = maxLength;
	}

	public ValidatableTextBox(final String fieldName, final int maxLength, final boolean mandatory)
	{
		this(fieldName);
		this._maxLength = maxLength;
		this._mandatory = mandatory;
	}

	@Override
	public void validate() throws ValidationException
	{
		String value = getText();
		// The length is measured after trimming, so "  ab  " counts as 2. With a maximum of 1 it
		// fails as too long, and whitespace-only text counts as empty.
		final int l = value != null ? value.trim().length() : 0;
		// The mandatory check runs first, so empty mandatory text reports the fill-in message
		// rather than the length message.
		if (isMandatory() && (value == null || l <= 0))
		{
			throw new ValidationException(I18nMediator.BASIC_MESSAGES.fillFieldx(_fieldName));
		} else if (l > getMaxLength())
		{
			throw new ValidationException(I18nMediator.BASIC_MESSAGES.tooLong(_fieldName));
		}
	}

	public boolean isMandatory()
	{
		return _mandatory;
	}

	public int getMaxLength()
	{
		return _maxLength;
	}

	@Override
	public void setMaxLength(final int maxLength)
	{
		// Keeps the browser input's limit and the validation limit equal.
		super.setMaxLength(maxLength);
		this._maxLength = maxLength;
	}

	public void setMandatory(final boolean isMandatory)
	{
		_mandatory = isMandatory;
	}

	public void setFieldName(final String fieldName)
	{
		_fieldName = fieldName;
	}

	public String getFieldName()
	{
		return _fieldName;
	}

	protected boolean isNavigationKey(final int nativeKeyCode)
	{
		// Returns true for the fifteen listed navigation and editing keys and false for any other
		// code, including Enter.
		switch (nativeKeyCode)
		{
		case KeyCodes.KEY_BACKSPACE:
		case KeyCodes.KEY_TAB:
		case KeyCodes.KEY_SHIFT:
		case KeyCodes.KEY_CTRL:
		case KeyCodes.KEY_ESCAPE:
		case KeyCodes.KEY_PAGEUP:
		case KeyCodes.KEY_PAGEDOWN:
		case KeyCodes.KEY_END:
		case KeyCodes.KEY_HOME:
		case KeyCodes.KEY_LEFT:
		case KeyCodes.KEY_UP:
		case KeyCodes.KEY_RIGHT:
		case KeyCodes.KEY_DOWN:
		case KeyCodes.KEY_DELETE:
		case KeyCodes.KEY_INSERT:
			return true;
		}
		return false;
	}
}
