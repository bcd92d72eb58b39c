package de.braretix.onx.common.presentation.client.ui.components;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Inline Edit view that provides a single value
 */
@ParametersAreNonnullByDefault
public interface SingleValueInlineEditView<T> extends InlineEditView {

	/**
	 * Sets the value of this view
	 */
	void setValue(@Nullable T value);

	/**
	 * Returns the currently selected value
	 */
	@CheckForNull
	T getValue();
}
