/*
 * Callback that an input calls with its current value after that value changes.
 */
package de.braretix.onx.common.presentation.client.ui.input;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ValueChangeHandler<T> {
	void onSelect(T value);
}
