/*
 * Text registration field for an email address; it passes every argument unchanged to the text
 * base class and only adds the EMAIL type.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EmailRegisterPersonField extends AbstractTextRegisterPersonField {

	public EmailRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, @Nullable Integer maxLength, @Nullable String value) {
		super(name, label, required, maxLength, value);
	}

	@Override
	public RegisterPersonFieldType getType() {
		return RegisterPersonFieldType.EMAIL;
	}

}
