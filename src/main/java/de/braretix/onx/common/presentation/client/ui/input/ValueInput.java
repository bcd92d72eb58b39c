/*
 * Form input widget holding a value of type T: callers get and set the value, register removable
 * change callbacks, show or clear an error message, and switch focus, visibility and enabled
 * state.
 */
package de.braretix.onx.common.presentation.client.ui.input;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ValueInput<T> extends IsWidget {
	@Nonnull
	T get();

	void set(T value);

	@Nonnull
	HandlerRegistration addChangeHandler(ValueChangeHandler<T> handler);

	void setFocus(boolean focus);

	void error(final String msg);

	void clearErrors();

	void setVisible(boolean visible);

	void setEnabled(boolean enabled);
}
