/*
 * Base for free-text registration fields, adding an optional maximum length and an optional preset
 * value to the inherited name, label and required flag.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractTextRegisterPersonField extends RegisterPersonField {

	/**
	 * Boxed so it can be null when no maximum length was supplied; callers must null-check
	 * getMaxLength.
	 */
	private final Integer _maxLength;
	private final String _value;

	public AbstractTextRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, @Nullable Integer maxLength, @Nullable String value) {
		super(name, label, required);
		_maxLength = maxLength;
		_value = value;
	}

	@CheckForNull
	public Integer getMaxLength() {
		return _maxLength;
	}

	@CheckForNull
	public String getValue() {
		return _value;
	}

}
