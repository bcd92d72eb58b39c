/*
 * Select registration field reporting the SINGLE_SELECT type; it forwards name, label, required
 * flag, choices and the show-label flag unchanged to the select base.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public class SingleSelectRegisterPersonField extends AbstractSelectRegisterPersonField {

	public SingleSelectRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, @Nonnull ImmutableList<RegisterPersonChoice> choices, boolean showLabel) {
		super(name, label, required, choices, showLabel);
	}

	@Override
	public RegisterPersonFieldType getType() {
		return RegisterPersonFieldType.SINGLE_SELECT;
	}

}
