/*
 * Widget view that shows an error message; its parameters must not be null.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ErrorPageContentView extends IsWidget {
	void setErrorMessage(final String message);
}
