/*
 * Registration field for a tick box that reports the CHECKBOX type and carries an extra html flag
 * set at construction.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.Nonnull;

public class CheckboxRegisterPersonField extends RegisterPersonField {

	/**
	 * Fixed in the constructor and read only through isHtml.
	 */
	private final boolean _html;

	public CheckboxRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, boolean html) {
		super(name, label, required);
		_html = html;
	}

	@Override
	public RegisterPersonFieldType getType() {
		return RegisterPersonFieldType.CHECKBOX;
	}

	public boolean isHtml() {
		return _html;
	}

}
