package de.braretix.onx.common.presentation.shared.model;

import javax.annotation.Nonnull;

/**
 * Enum representing the last history token before overlay is opened.
 * Used for correct url when this overlay is closed.
 */
public enum ContentOverlayParent {
	/**
	 * The only parent. Adding a constant requires a matching visitor method, and every visitor
	 * must then handle it.
	 */
	DEFAULT {

		@Override
		public <T> T accept(final Visitor<T> visitor) {
			return visitor.visitDefault();
		}
	};

	@Nonnull
	public abstract <T> T accept(@Nonnull Visitor<T> visitor);

	/**
	 * A visitor must not return null.
	 */
	public interface Visitor<T> {
		@Nonnull
		T visitDefault();
	}
}
