/*
 * Common base of every registration field: stores name, label and required flag once and leaves
 * the concrete kind to each subclass through getType.
 */
package de.braretix.connect.api.account.model.register;

import javax.annotation.Nonnull;

public abstract class RegisterPersonField {

	private final String _name;
	private final boolean _required;
	private final String _label;

	public RegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required) {
		_name = name;
		_label = label;
		_required = required;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	public boolean isRequired() {
		return _required;
	}

	@Nonnull
	public String getLabel() {
		return _label;
	}

	/**
	 * Each subclass shown returns one fixed constant.
	 */
	@Nonnull
	public abstract RegisterPersonFieldType getType();

}
