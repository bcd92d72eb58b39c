/*
 * Groups an ordered list of registration fields under a section name and label; tabs hold these
 * sections in turn.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public class RegisterPersonSection {

	private final String _name;
	private final String _label;
	/**
	 * Held as an immutable list, so its order is fixed and getFields can hand out the same
	 * instance without callers changing it.
	 */
	private final ImmutableList<RegisterPersonField> _fields;

	public RegisterPersonSection(@Nonnull String name, @Nonnull String label, @Nonnull ImmutableList<RegisterPersonField> fields) {
		_name = name;
		_label = label;
		_fields = fields;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	@Nonnull
	public ImmutableList<RegisterPersonField> getFields() {
		return _fields;
	}

	@Nonnull
	public String getLabel() {
		return _label;
	}

}
