/*
 * Text registration field that reports the PASSWORD type.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PasswordRegisterPersonField extends AbstractTextRegisterPersonField {

	public PasswordRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, @Nullable Integer maxLength) {
		// Passes null as the preset value, so getValue always returns null for password fields.
		super(name, label, required, maxLength, null);
	}

	@Override
	public RegisterPersonFieldType getType() {
		return RegisterPersonFieldType.PASSWORD;
	}

}
