/*
 * Plain text registration field; it forwards name, label, required flag, optional maximum length
 * and optional preset value to the text base and reports the TEXT type.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TextRegisterPersonField extends AbstractTextRegisterPersonField {

	public TextRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, @Nullable Integer maxLength, @Nullable String value) {
		super(name, label, required, maxLength, value);
	}

	@Override
	public RegisterPersonFieldType getType() {
		return RegisterPersonFieldType.TEXT;
	}

}
