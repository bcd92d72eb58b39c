/*
 * Registration field with no settings beyond name, label and required flag; getType always returns
 * DATE.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.Nonnull;

public class DateRegisterPersonField extends RegisterPersonField {

	public DateRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required) {
		super(name, label, required);
	}

	@Override
	public RegisterPersonFieldType getType() {
		return RegisterPersonFieldType.DATE;
	}

}
