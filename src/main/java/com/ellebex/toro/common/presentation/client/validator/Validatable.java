package com.ellebex.toro.common.presentation.client.validator;

import com.ellebex.toro.common.shared.model.ValidationException;

/**
 * A widget which can be validated.
 * 
 */
public interface Validatable
{

	/**
	 * Validates the widget content. If the content is not valid, a ValidationException is thrown.
	 */
	void validate() throws ValidationException;

}
