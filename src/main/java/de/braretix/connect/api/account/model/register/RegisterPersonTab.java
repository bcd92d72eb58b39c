/*
 * Registration form tab with a name, a label and an ordered, immutable list of sections, forming
 * the middle level between RegistrationFields and RegisterPersonSection.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public class RegisterPersonTab {

	private final String _name;
	/**
	 * Returned directly by getSections; being an ImmutableList, callers cannot alter it.
	 */
	private final ImmutableList<RegisterPersonSection> _sections;
	private final String _label;

	public RegisterPersonTab(@Nonnull String name, @Nonnull String label, @Nonnull ImmutableList<RegisterPersonSection> sections) {
		_name = name;
		_label = label;
		_sections = sections;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	@Nonnull
	public ImmutableList<RegisterPersonSection> getSections() {
		return _sections;
	}

	@Nonnull
	public String getLabel() {
		return _label;
	}

}
