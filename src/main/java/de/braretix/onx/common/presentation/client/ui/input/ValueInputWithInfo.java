/*
 * Value input that can also show or hide an extra informational text line.
 */
package de.braretix.onx.common.presentation.client.ui.input;

import javax.annotation.Nullable;

public interface ValueInputWithInfo<T> extends ValueInput<T> {

	void setInfoText(@Nullable String text);
}
