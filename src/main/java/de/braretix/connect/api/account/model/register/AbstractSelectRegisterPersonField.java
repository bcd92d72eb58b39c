/*
 * Describes a registration form field whose value is picked from a fixed list of choices, each
 * pairing an id with display text, plus a flag for showing the label; concrete select types add
 * only their field type.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public abstract class AbstractSelectRegisterPersonField extends RegisterPersonField {

	private final ImmutableList<RegisterPersonChoice> _choices;
	private final boolean _showLabel;

	public AbstractSelectRegisterPersonField(@Nonnull String name, @Nonnull String label, boolean required, @Nonnull ImmutableList<RegisterPersonChoice> choices, boolean showLabel) {
		super(name, label, required);
		_choices = choices;
		_showLabel = showLabel;
	}

	@Nonnull
	public ImmutableList<RegisterPersonChoice> getChoices() {
		return _choices;
	}

	public boolean isShowLabel() {
		return _showLabel;
	}

	/**
	 * Immutable pair of a choice id and its translated display text, both set once in the
	 * constructor and marked non-null.
	 */
	public static final class RegisterPersonChoice {

		private final String _id;
		private final String _translation;

		public RegisterPersonChoice(@Nonnull String id, @Nonnull String translation) {
			_id = id;
			_translation = translation;
		}

		@Nonnull
		public String getId() {
			return _id;
		}

		@Nonnull
		public String getTranslation() {
			return _translation;
		}

	}

}
