/*
 * Validates an optional homepage address. Blank text passes, and any other trimmed text must pass
 * Verification.verifyHttpURL or a ValidationException is thrown.
 */
package com.ellebex.toro.common.presentation.client.validator;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.Verification;
import com.google.gwt.user.client.ui.TextBox;

public class WebsiteTextBox extends TextBox implements Validatable
{

	@Override
	public void validate() throws ValidationException
	{
		if (getText() != null && "http://".equals(getText()))
		{
			setText("");
		}
		if (getText() != null && getText().trim().length() > 0 && !Verification.verifyHttpURL(getText().trim()))
		{
			throw new ValidationException(I18nMediator.EXCEPTION.invalidHomepageUrl());
		}
	}

}
